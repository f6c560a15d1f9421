/*
 * Parses channel responses: getVer pulls a version number and getChannelList builds Channel
 * objects. Both treat a resultCode of 0 as success and return a default (0 or an empty list) when
 * anything fails.
 */
package json;

import java.util.ArrayList;

import model.Channel;

import org.json.JSONArray;
import org.json.JSONObject;

import util.BASE64;

public class ChannelsJson {
	public static int getVer(String response) {
		int version = 0;
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			if (resultCode == 0) {
				version = result.getInt("version");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;

	}

	/***
	 * 获取频道集合
	 * 
	 * @param response
	 *            服务器Json
	 * @return
	 */
	public static ArrayList<Channel> getChannelList(String response) {
		ArrayList<Channel> channelList = new ArrayList<Channel>();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			// The Channels array is read before resultCode is checked, so an error response
			// without it throws and yields an empty list; a failure partway through keeps channels
			// already added.
			JSONArray list = result.getJSONArray("Channels");
			if (resultCode == 0) {
				if (list.length() > 0) {
					for (int i = 0; i < list.length(); i++) {
						Channel channel = new Channel();
						JSONObject newsJSON = (JSONObject) list.opt(i);
						channel.setId(Integer
								.parseInt(newsJSON.getString("Id")));
						channel.setName(BASE64.decode(newsJSON
								.getString("Name")));
						channel.setType(newsJSON.getString("Type"));
						// Order follows array position, starting at 1, and every parsed channel
						// starts selected.
						channel.setOrderId(i + 1);
						channel.setSelected(1);
						channelList.add(channel);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelList;
	}
}
