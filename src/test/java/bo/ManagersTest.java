/*
 * Checks the managers directly, without screens. It covers paging and search in NewsManager,
 * session checks in CommentManager and UserManager, password handling through login, regist and
 * findPwd, and falling back to stored data when the server stops. titles and names flatten lists
 * into comma-joined strings, so one assertion compares both order and content. The last test stops
 * the server partway and restarts it in finally, so later tests always find it running.
 */
package bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import activity.AppApplication;
import db.DatabaseHelper;
import model.Channel;
import model.NewsEntity;
import model.UserInfo;
import support.AppTest;
import util.FileUtil;

/** The rules the screens rest on, through the app's managers against the stand-in. */
public class ManagersTest extends AppTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	static String titles(ArrayList<NewsEntity> l) {
		return l.stream().map(NewsEntity::getTitle).collect(Collectors.joining(","));
	}

	static String names(ArrayList<Channel> l) {
		return l.stream().map(c -> c.getName() + ":" + c.getType()).collect(Collectors.joining(","));
	}

	@Test
	public void pagingAndSearch() {
		NewsManager nm = NewsManager.getManage(ctx);
		// With a page size of 20, page 0 of channel 1 holds 20 items and page 1 the remaining 4.
		ArrayList<NewsEntity> p0 = nm.getNews(1, "normal", 0, 20, false), p1 = nm.getNews(1, "normal", 1, 20, false);
		assertEquals(20, p0.size());
		assertEquals(1024, p0.get(0).getId());
		assertEquals(4, p1.size());
		assertEquals(3, nm.getNews(1, "recom", 0, 20, false).size());
		// With a page size of 4, page 0 gives the first four matches and page 1 the last two, six
		// in all. The leading space does not change the matches.
		assertEquals("古城保护十年回顾,图集：古城夏夜,夜游古城街巷,古城文化地图上线", titles(nm.search(" 古城", 0, 4)));
		assertEquals("古城南门片区交通组织调整,古城西街老字号集中亮相", titles(nm.search("古城", 1, 4)));
		assertEquals(0, nm.search("古城&无此新闻", 0, 20).size());
		assertEquals(20, nm.getBaoliao(0, 20).size());
		assertEquals("小区门禁损坏", nm.getBaoliao(1, 20).get(2).getTitle());
	}

	@Test
	public void sessionChecks() {
		UserInfo u = UserManager.getManage(ctx).login("13900000001", "123456");
		CommentManager cm = CommentManager.getManage(ctx);
		// Session id "0" is refused with result 1, and the real session succeeds with 0.
		assertEquals(1, cm.doCommen(1024, 1, u.getToken(), "0", "无效").getResultCode());
		assertEquals(0, cm.doCommen(1024, 1, u.getToken(), u.getSessionid(), "好 消息&更多").getResultCode());
		// The comment just posted is read back as the first entry of page 0, with its space and &
		// intact.
		assertEquals("好 消息&更多", cm.getComment(1024, 1, 0, 3).get(0).getText());

		// A wrong token makes setPwd return 1. The wrong session id below does the same for
		// setUserInfo.
		assertEquals(1, UserManager.getManage(ctx).setPwd("x", u.getSessionid(), "654321").getResultCode());
		Map<String, String> info = new HashMap<>();
		info.put("act", "info");
		info.put("token", u.getToken());
		info.put("sessionid", "x");
		assertEquals(1, UserManager.getManage(ctx).setUserInfo(info, null).getResultCode());
		// The refused calls leave the app's user unchanged, and the original password still logs
		// in.
		assertEquals("林晓", AppApplication.getApp().getUserInfo().getName());
		assertEquals(0, UserManager.getManage(ctx).login("13900000001", "123456").getResultCode());
	}

	@Test
	public void passwordCheckThroughMCrypt() {
		UserManager um = UserManager.getManage(ctx);
		UserInfo wrong = um.login("13900000001", "654321");
		// A wrong password returns 2, and stores no user in the app or in the saved userInfo
		// string.
		assertEquals(2, wrong.getResultCode());
		assertEquals("密码错误", wrong.getResultMsg());
		assertNull(AppApplication.getApp().getUserInfo());
		assertNull(FileUtil.loadString("userInfo", ctx));

		// The first 12 characters are "泉州 password-". Logging in with that prefix must fail, which
		// shows the whole 22-character password is checked.
		String pwd = "泉州 password-0123456789";
		assertEquals(0, um.regist("13912345678", pwd, "").getResultCode());
		um.loginOut();
		assertEquals(2, um.login("13912345678", pwd.substring(0, 12)).getResultCode());
		assertEquals(0, um.login("13912345678", pwd).getResultCode());
		// findPwd gives the phone a new password, after which the old one returns 2.
		assertEquals(0, um.findPwd("13912345678", "abcdef").getResultCode());
		assertEquals(2, um.login("13912345678", pwd).getResultCode());
		assertEquals("13912345678", um.login("13912345678", "abcdef").getPhone());
	}

	@Test
	public void serverDownFallsBackOnCachesAndStoredChannels() throws Exception {
		NewsManager nm = NewsManager.getManage(ctx);
		WeatherManager wm = WeatherManager.getManage(ctx);
		// These calls use the cache flag true while the server is up, so their answers are there
		// to fall back on later.
		String news = titles(nm.getNews(1, "normal", 0, 20, true)), banner = titles(nm.getIndexBanner());
		int topics = nm.getTopic().size(), reports = nm.getBaoliao(0, 20).size();
		// Weather for 泉州 is fetched while the server is up. 厦门 is never fetched, so it gives null
		// once the server is down.
		assertEquals("31°", wm.getWeather("泉州").getTemp1());
		ChannelManager cm = ChannelManager.getManage(AppApplication.getApp().getSQLHelper(), ctx);
		// The default channels are written to the database before the server stops.
		cm.initDefaultChannel();
		stopServer();
		try {
			assertEquals(news, titles(nm.getNews(1, "normal", 0, 20, true)));
			// With the flag false, or for channel 2, which was never fetched, no news comes back.
			assertEquals(0, nm.getNews(1, "normal", 0, 20, false).size());
			assertEquals(0, nm.getNews(2, "normal", 0, 20, true).size());
			assertEquals(banner, titles(nm.getIndexBanner()));
			assertEquals(topics, nm.getTopic().size());
			assertEquals(reports, nm.getBaoliao(0, 20).size());
			assertEquals("25°-31°", wm.getWeather("泉州").getTemp());
			assertNull(wm.getWeather("厦门"));
			// A single news item has no fallback and gives null.
			assertNull(nm.getSingelNews("1024", "1"));

			// With the server down, getChannel answers from the three stored selected channels.
			assertEquals("头条:news,本地:news,图片:pic", names(cm.getChannel()));
			ContentValues v = new ContentValues();
			v.put(DatabaseHelper.CHANNEL_ORDERID, 0);
			AppApplication.getApp().getSQLHelper().getWritableDatabase().update(DatabaseHelper.TABLE_CHANNEL, v, "id = ?", new String[] { "6" });
			v.put(DatabaseHelper.CHANNEL_SELECTED, 0);
			// The same ContentValues is reused, so row 2 gets order id 0 as well as selected 0.
			// Deselected rows drop out of the list, and row 6 now sorts first.
			AppApplication.getApp().getSQLHelper().getWritableDatabase().update(DatabaseHelper.TABLE_CHANNEL, v, "id = ?", new String[] { "2" });
			assertEquals("图片:pic,头条:news", names(cm.getChannel()));
		} finally {
			startServer(false);
		}
		// Once the server is back, getChannel returns five channels again instead of the edited
		// local rows.
		assertEquals("头条:news,本地:news,文都泉州:news,视频:news,图片:pic", names(cm.getChannel()));
	}
}
