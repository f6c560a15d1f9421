/*
 * Builds a list of NewsEntity objects from a response whose Content is a JSON array, one entity
 * per element, decoding text fields with BASE64.decode. Unlike NewsJson it also reads link and
 * keeps Url as received. All exceptions are caught and logged.
 */
package json;

import java.util.ArrayList;

import model.NewsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import util.BASE64;

public class NewsListJson {
	/***
	 * 获取新闻集合
	 * 
	 * @param response
	 *            服务器Json
	 * @return
	 */
	public static ArrayList<NewsEntity> getNewsEntityList(String response) {
		ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			String Content = result.getString("Content");
			// The length test means a Content string of 10 characters or fewer returns an empty
			// list without reading the array.
			if (resultCode == 0 && Content.length() > 10) {
				JSONArray list = result.getJSONArray("Content");
				// An exception partway through stops the loop but keeps entities already added;
				// for example, if the third element lacks Title, the returned list holds the first
				// two.
				for (int i = 0; i < list.length(); i++) {
					NewsEntity news = new NewsEntity();
					JSONObject newsJSON = (JSONObject) list.opt(i);
					news.setClassid(Integer.parseInt(newsJSON
							.getString("Classid")));
					news.setId(Integer.parseInt(newsJSON.getString("Id")));
					news.setViewNum(Integer.parseInt(newsJSON
							.getString("ViewNum")));
					news.setCommNum(Integer.parseInt(newsJSON
							.getString("CommNum")));
					news.setDate(Integer
							.parseInt(newsJSON.getString("Date")));
					news.setType(newsJSON.getString("Type"));
					news.setLink(newsJSON.getString("link"));
					news.setTitle(BASE64.decode(newsJSON.getString("Title")));
					news.setBannerImg(newsJSON.getString("bannerImg"));
					news.setImg(newsJSON.getString("Img"));
					news.setDesc(BASE64.decode(newsJSON.getString("Desc")));
					news.setAuther(BASE64.decode(newsJSON.getString("Author")));					
					news.setSource(BASE64.decode(newsJSON.getString("Source")));					
					// These keys may be absent, and missing ones leave the field unset.
					if (newsJSON.has("Reply")) {
						news.setReply(BASE64.decode(newsJSON.getString("Reply")));
					}
					if (newsJSON.has("Replytime")) {
						news.setReplyTime(BASE64.decode(newsJSON
								.getString("Replytime")));
					}
					if (newsJSON.has("Replyuser")) {
						news.setReplyUser(BASE64.decode(newsJSON
								.getString("Replyuser")));
					}
					if (newsJSON.has("Url"))
						news.setUrl(newsJSON
								.getString("Url"));
					newsList.add(news);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}
}
