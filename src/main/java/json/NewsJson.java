/*
 * Builds a single NewsEntity from a response whose Content is one JSON object, passing text fields
 * through BASE64.decode and numeric fields through Integer.parseInt. Any exception is caught and
 * logged, so the caller always receives a NewsEntity, possibly only partly filled.
 */
package json;

import model.NewsEntity;

import org.json.JSONObject;

import util.BASE64;

public class NewsJson {
	/***
	 * 获取新闻实体
	 * 
	 * @param response
	 *            服务器Json
	 * @return
	 */
	public static NewsEntity getNews(String response) {
		NewsEntity news = new NewsEntity();
		try {
			JSONObject result = new JSONObject(response);
			int resultCode = Integer.parseInt(result.getString("resultCode"));
			String Content = result.getString("Content");
			// Content's string form must exceed 10 characters, so an empty or very short value
			// returns a blank entity instead of failing on getJSONObject.
			if (resultCode == 0 && Content.length() > 10) {
				JSONObject newsJSON = result.getJSONObject("Content");
				news.setClassid(Integer.parseInt(newsJSON.getString("Classid")));
				news.setId(Integer.parseInt(newsJSON.getString("Id")));
				news.setViewNum(Integer.parseInt(newsJSON
						.getString("ViewNum")));
				news.setCommNum(Integer.parseInt(newsJSON
						.getString("CommNum")));
				news.setType(newsJSON.getString("Type"));
				news.setTitle(BASE64.decode(newsJSON.getString("Title")));
				news.setBannerImg(newsJSON.getString("bannerImg"));
				news.setImg(newsJSON.getString("Img"));
				news.setDesc(BASE64.decode(newsJSON.getString("Desc")));
				news.setAuther(BASE64.decode(newsJSON.getString("Author")));
				news.setSource(BASE64.decode(newsJSON.getString("Source")));
				news.setDate(Integer.parseInt(newsJSON.getString("Date")));
				// Reply, Replytime, Replyuser and Url are optional, and absent keys leave those
				// fields unset; Url is decoded here, unlike in NewsListJson.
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
					news.setUrl(BASE64.decode(newsJSON
							.getString("Url")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return news;
	}
}
