/*
 * Maps the result array of a response into Pictures objects, decoding each img into the url and
 * desc into the description.
 */
package json;

import java.util.ArrayList;

import model.Pictures;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64;

public class PicturesJson {
	public static ArrayList<Pictures> getPicList(String response) {
		ArrayList<Pictures> picList = new ArrayList<Pictures>();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			// Only JSONException is caught; a non-numeric resultCode throws NumberFormatException
			// to the caller, while a bad element leaves earlier pictures in the list.
			if (resultCode == 0) {
				JSONArray list = result.getJSONArray("result");
				for (int i = 0; i < list.length(); i++) {
					Pictures pic = new Pictures();
					JSONObject newsJSON = (JSONObject) list.opt(i);
					pic.setUrl(BASE64.decode(newsJSON.getString("img")));
					pic.setDesc(BASE64.decode(newsJSON.getString("desc")));
					picList.add(pic);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picList;
	}
}
