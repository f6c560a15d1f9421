/*
 * Builds Topic objects from the Channels array of a response when resultCode is 0, decoding Img
 * and Name with BASE64.decode while Type and Url are kept as sent.
 */
package json;

import java.util.ArrayList;

import model.Topic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64;

public class TopicJson {

	public static ArrayList<Topic> getTopicList(String response) {
		ArrayList<Topic> topicList = new ArrayList<Topic>();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			if (resultCode == 0) {
				JSONArray list = result.getJSONArray("Channels");
				// A JSONException midway keeps the topics already added.
				for (int i = 0; i < list.length(); i++) {
					Topic topic = new Topic();
					JSONObject newsJSON = (JSONObject) list.opt(i);
					topic.setId(Integer.parseInt(newsJSON.getString("Id")));
					topic.setImg(BASE64.decode(newsJSON.getString("Img")));
					topic.setName(BASE64.decode(newsJSON.getString("Name")));
					topic.setType(newsJSON.getString("Type"));
					topic.setUrl(newsJSON.getString("Url"));
					// ViewNum must be a numeric string; otherwise NumberFormatException, which is
					// not caught here, reaches the caller.
					topic.setViewNum(Integer.parseInt(newsJSON.getString("ViewNum")));
					topicList.add(topic);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topicList;
	}
}
