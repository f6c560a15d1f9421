/*
 * Fetches a page of comments for a content item and posts new comments, both as GET requests
 * through netUtil whose replies are parsed by the json helpers. One instance is shared, and it
 * keeps the first context passed to getManage; later context arguments are ignored.
 */
package bo;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import json.CommentJson;
import json.ResultJson;

import model.Comment;
import model.Result;

import util.netUtil;

public class CommentManager {

	private Context context;

	private CommentManager(Context context) {
		this.context = context;
	}

	public static CommentManager commentManager = null;

	public static CommentManager getManage(Context context) {
		if (commentManager == null) {
			commentManager = new CommentManager(context);
		}
		return commentManager;
	}

	public ArrayList<Comment> getComment(int contentID, int ChannelID, int pageNum,
			int pageSize) {
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "pl/?id=" + contentID + "&classid="+ChannelID
				+ "&page=" + pageNum + "&num=" + pageSize;
		String rusult = netUtil.HttpGet(path);
		ArrayList<Comment> commentList;
		// A null response gives an empty list rather than null.
		if (rusult != null) {
			commentList = CommentJson.getCommentList(rusult);
		} else {
			commentList = new ArrayList<Comment>();
		}
		return commentList;
	}
	
	/**
	 * 提交评论
	 */
	public Result doCommen(int contentID, int ChannelID, String token,
			String sessionid,String Text){
		Result result = new Result();
		String serverUrl = "http://203.0.113.10:8033/m/";
		// Only Text is URI-encoded, while token and sessionid go into the query as they are. With
		// no reply or an empty one, the default Result built above is returned.
		String path = serverUrl + "pl/?act=add&id=" + contentID + "&classid="+ChannelID
				+"&token="+token+"&sessionid="+sessionid+"&Text="+Uri.encode(Text);
		String str = netUtil.HttpGet(path);
		if(str!=null&&str.length()>0){
			result = ResultJson.getResult(str);
		}
		return result;
	}

}
