package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.NewsEntity;
import model.UserInfo;

/** The reply rules the screens rest on: codes, short Content, bad items, optional fields. */
@RunWith(RobolectricTestRunner.class)
public class ParsingRulesTest {

	static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject item(int id) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "Classid", "Id", "ViewNum", "CommNum", "Date" })
			o.put(k, String.valueOf(id));
		o.put("Type", "text").put("link", "l").put("bannerImg", "").put("Img", "").put("Url", b64("http://u/" + id));
		for (String k : new String[] { "Title", "Desc", "Author", "Source" })
			o.put(k, b64(k + id));
		return o;
	}

	static String reply(String code, Object content) throws Exception {
		JSONObject r = new JSONObject().put("resultCode", code).put("resultMsg", "m" + code);
		return (content == null ? r : r.put("Content", content)).toString();
	}

	@Test
	public void nonZeroResultCodeGivesNothing() throws Exception {
		assertEquals(0, NewsListJson.getNewsEntityList(reply("1", new JSONArray().put(item(1)))).size());
		assertNull(NewsJson.getNews(reply("4", item(1))).getTitle());
		UserInfo u = UserInfoJson.getUserInfo(reply("2", null));
		assertEquals(2, u.getResultCode());
		assertEquals("", u.getToken());
		assertEquals(1, ResultJson.getResult(reply("1", null)).getResultCode());
		assertNull(UpdataInfoJson.toObj(reply("2", null)).getUrl());
		assertNull(WeatherJson.getWeather(reply("4", null)).getTemp());
		assertEquals(0, ChannelsJson.getVer("{\"resultCode\":\"1\",\"version\":3}"));
		assertEquals(0, CommentJson.getCommentList("{\"resultCode\":\"1\",\"Comment\":[]}").size());
	}

	@Test
	public void shortOrMissingContentGivesEmpty() throws Exception {
		assertEquals(0, NewsListJson.getNewsEntityList(reply("0", new JSONArray())).size());
		assertEquals(0, NewsListJson.getNewsEntityList(reply("0", null)).size());
		assertNull(NewsJson.getNews(reply("0", new JSONObject())).getTitle());
		assertNull(NewsJson.getNews(reply("0", null)).getTitle());
		assertNull(UserInfoJson.getUserInfo("<html>"));
	}

	@Test
	public void badItemPartwayKeepsTheItemsBeforeIt() throws Exception {
		JSONObject bad = item(2);
		bad.remove("link");
		ArrayList<NewsEntity> l = NewsListJson.getNewsEntityList(reply("0", new JSONArray().put(item(1)).put(bad).put(item(3))));
		assertEquals(1, l.size());
		assertEquals("Title1", l.get(0).getTitle());

		JSONObject c = new JSONObject().put("Id", "1").put("CID", "5").put("Date", "9").put("Ip", b64("泉州")).put("Text", b64("t")).put("Uname", b64("u"));
		JSONObject noName = new JSONObject(c.toString());
		noName.remove("Uname");
		ArrayList<model.Comment> cl = CommentJson.getCommentList(new JSONObject().put("resultCode", "0")
				.put("Comment", new JSONArray().put(c).put(noName).put(c)).toString());
		assertEquals(1, cl.size());
		assertEquals("泉州", cl.get(0).getAdd());

		JSONArray ch = new JSONArray().put(new JSONObject().put("Id", "1").put("Name", b64("头条")).put("Type", "news"))
				.put(new JSONObject().put("Id", "x")).put(new JSONObject().put("Id", "6").put("Name", b64("图片")).put("Type", "pic"));
		assertEquals(1, ChannelsJson.getChannelList(new JSONObject().put("resultCode", "0").put("Channels", ch).toString()).size());
	}

	@Test
	public void optionalReplyAndUserFields() throws Exception {
		JSONObject answered = item(1).put("Reply", b64("已处理")).put("Replytime", b64("2024-06-11")).put("Replyuser", b64("城管"));
		ArrayList<NewsEntity> l = NewsListJson.getNewsEntityList(reply("0", new JSONArray().put(answered).put(item(2))));
		assertEquals("已处理", l.get(0).getReply());
		assertEquals("", l.get(1).getReply());
		assertEquals(b64("http://u/2"), l.get(1).getUrl());
		NewsEntity one = NewsJson.getNews(reply("0", item(7)));
		assertEquals("http://u/7", one.getUrl());
		assertEquals("", one.getReply());
		assertEquals("2024-06-11", NewsJson.getNews(reply("0", answered)).getReplyTime());

		JSONObject user = new JSONObject().put("Name", b64("林晓")).put("Phone", "139");
		UserInfo u = UserInfoJson.getUserInfo(new JSONObject().put("resultCode", "0").put("resultMsg", "")
				.put("token", "t").put("sessionid", "s").put("Userinfo", user).toString());
		assertEquals("林晓", u.getName());
		assertEquals("139", u.getPhone());
		assertEquals("t", u.getToken());
		assertEquals("s", u.getSessionid());
		assertEquals("", u.getEmail());
		JSONObject upd = new JSONObject().put("url", "f").put("version", "2").put("description", "d");
		assertNull(UpdataInfoJson.toObj(new JSONObject().put("resultCode", "0").put("resultMsg", "").put("result", upd).toString()).getMandatory());
		assertTrue(UpdataInfoJson.toObj(new JSONObject().put("resultCode", "0").put("resultMsg", "")
				.put("result", upd.put("mandatory", "yes")).toString()).getMandatory().equals("yes"));
	}
}
