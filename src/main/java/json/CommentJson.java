/*
 * Turns comment responses into Comment objects and a success flag, and both methods accept only
 * resultCode 0 as success. Only JSONException is caught, so a non-numeric resultCode, Id, CID or
 * Date throws NumberFormatException to the caller.
 */
package json;

import java.util.ArrayList;

import model.Comment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.BASE64;

public class CommentJson {
	public static ArrayList<Comment> getCommentList(String response) {
		ArrayList<Comment> CommentList = new ArrayList<Comment>();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			if (resultCode == 0) {
				// An empty string under Comment skips the array read, leaving the returned list
				// empty.
				if (result.getString("Comment").length() > 0) {
					JSONArray list = result.getJSONArray("Comment");
					for (int i = 0; i < list.length(); i++) {
						Comment comm = new Comment();
						JSONObject newsJSON = (JSONObject) list.opt(i);
						// Id is stored as the user id and CID as the content id.
						comm.setUserId(Integer.parseInt(newsJSON.getString("Id")));
						comm.setContentId(Integer.parseInt(newsJSON
								.getString("CID")));
						comm.setDate(Integer.parseInt(newsJSON.getString("Date")));
						comm.setAdd(BASE64.decode(newsJSON.getString("Ip")));
						comm.setText(BASE64.decode(newsJSON.getString("Text")));
						comm.setUserName(BASE64.decode(newsJSON.getString("Uname")));
						CommentList.add(comm);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CommentList;
	}

	/**
	 * Returns false when the response can't be parsed or resultCode is not 0.
	 */
	public static Boolean isComment(String response) {
		Boolean isComment = false;
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			if (resultCode == 0) {
				isComment = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isComment;
	}
}
