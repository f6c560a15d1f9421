/*
 * Tests how the push-message screen routes a notification. push builds the start intent with the
 * alert text, title and JSON extra. next waits for the screen this starts and checks that the
 * message screen finishes itself. The cases cover news fetched by id, a gallery item, a missing
 * item, a URL, weika, bobing with and without login, and a plain message shown in place.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalretra.qzt.R;

import model.NewsEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

/** A push message opened from its notification. */
public class PushTest extends AppTest {

	private static MsgHandlerActivity push(String title, String alert, String extra) {
		Context context = RuntimeEnvironment.getApplication();
		return start(MsgHandlerActivity.class, new Intent(context, MsgHandlerActivity.class)
				.putExtra("cn.jpush.android.ALERT", alert).putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
				.putExtra("cn.jpush.android.EXTRA", extra));
	}

	private static Intent next(MsgHandlerActivity msg) {
		// A one-element array lets the lambda store the intent it finds, since lambdas capture
		// only effectively final locals.
		Intent[] next = new Intent[1];
		waitFor("the next screen", () -> (next[0] = nextStarted(msg)) != null);
		assertTrue(msg.isFinishing());
		return next[0];
	}

	@Test
	public void newsPushOpensTheFetchedItem() {
		// A news push with id and classid opens the detail screen carrying the fetched item, whose
		// title equals the alert.
		Intent detail = next(push("新闻", "城东新建三座口袋公园本周开放", "{\"type\":\"news\",\"id\":\"1001\",\"classid\":\"1\"}"));
		assertEquals("activity.news.DetailActivity", detail.getComponent().getClassName());
		NewsEntity news = (NewsEntity) detail.getSerializableExtra("news");
		assertEquals("城东新建三座口袋公园本周开放", news.getTitle());
		assertEquals(1001, news.getId());

		// The item with class id 6 comes back with type pic and opens the gallery instead of the
		// detail screen.
		Intent gallery = next(push("图集", "图集：清晨的老街", "{\"type\":\"news\",\"id\":\"6001\",\"classid\":\"6\"}"));
		assertEquals("activity.news.ImageShowActivity", gallery.getComponent().getClassName());
		assertEquals("pic", ((NewsEntity) gallery.getSerializableExtra("news")).getType());
	}

	@Test
	public void urlWeikaBobingPlainAndMissingItem() {
		// An id with no item behind it falls back to the welcome screen.
		Intent gone = next(push("新闻", "已撤稿", "{\"type\":\"news\",\"id\":\"9999\",\"classid\":\"1\"}"));
		assertEquals(WelcomeActivity.class.getName(), gone.getComponent().getClassName());
		Intent url = next(push("活动", "夏日有奖活动", "{\"type\":\"url\",\"url\":\"http://203.0.113.10:8033/m/page/event.html\"}"));
		assertEquals("activity.browser.BrowserActivity", url.getComponent().getClassName());
		assertEquals("http://203.0.113.10:8033/m/page/event.html", url.getStringExtra("url"));

		// A weika push passes the alert text on as shareText.
		Intent weika = next(push("微卡", "新卡上线", "{\"type\":\"weika\"}"));
		assertEquals("activity.browser.weikaActivity", weika.getComponent().getClassName());
		assertEquals("新卡上线", weika.getStringExtra("shareText"));

		// A bobing push while logged out shows a toast and opens login. After logging in, the same
		// push opens the browser with the user's token in its URL.
		Intent login = next(push("博饼", "中秋博饼", "{\"type\":\"bobing\"}"));
		assertEquals("博饼需要登入", ShadowToast.getTextOfLatestToast());
		assertEquals("activity.user.LoginActivity", login.getComponent().getClassName());
		bo.UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456");
		String token = AppApplication.getApp().getUserInfo().getToken();
		Intent bobing = next(push("博饼", "中秋博饼", "{\"type\":\"bobing\"}"));
		assertEquals("activity.browser.BrowserActivity", bobing.getComponent().getClassName());
		assertTrue(bobing.getStringExtra("url").contains("token=" + token));

		// An empty extra starts no other screen, so the message screen shows the title and text
		// itself and hides the progress bar.
		MsgHandlerActivity plain = push("停水通知", "明日城东片区停水", "{}");
		assertEquals("停水通知", ((TextView) plain.findViewById(R.id.msg_title)).getText().toString());
		assertEquals("明日城东片区停水", ((TextView) plain.findViewById(R.id.msg_text)).getText().toString());
		assertEquals(View.VISIBLE, plain.findViewById(R.id.msg_view).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.msg_progressBar).getVisibility());
	}
}
