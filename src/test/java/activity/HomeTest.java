/*
 * Robolectric tests for the home screen. They reach the banner's ViewPager as its first child and
 * tap single pages to check which screen or address each opens. They also check the weather text,
 * the user header before and after login, all twelve grid entries, the settings button and the
 * double-back exit. Shared helpers come from AppTest, and the imported NewsTest statics supply the
 * browser class name and base URL.
 */
package activity;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import model.UserInfo;
import support.AppTest;
import view.BannerView;

/** The home screen. */
public class HomeTest extends AppTest {

	/** Turns the banner to page i and taps it. */
	static Intent tapPage(MainActivity main, BannerView banner, int i) {
		// Child 0 is the pager because BannerView adds it first.
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		// Jumps to the page without animation, then idles the main looper so the pager lays out
		// that page before it is searched for.
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The child whose left edge equals the pager's scroll offset is the page currently on
		// screen, and clicking it should start the next activity.
		for (int k = 0; k < pager.getChildCount(); k++)
			if (pager.getChildAt(k).getLeft() == pager.getScrollX())
				pager.getChildAt(k).performClick();
		return nextStarted(main);
	}

	static BannerView banner(MainActivity main) {
		BannerView banner = main.findViewById(R.id.main_banner);
		// An adapter is only set once initBanner has run with the fetched news.
		waitFor("the banner", () -> ((ViewPager) banner.getChildAt(0)).getAdapter() != null);
		return banner;
	}

	@Test
	public void homeShowsWeatherBannerUserAndOpensEntries() {
		ActivityController<MainActivity> c = Robolectric
				.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		MainActivity main = c.get();
		BannerView banner = banner(main);
		waitFor("the weather", () -> text(main, R.id.weather_temp1).length() > 0);
		assertEquals("31°", text(main, R.id.weather_temp1));
		assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
		// Page 0 opens the detail screen for item 1024, and page 1 opens it for item 1020.
		Intent detail = tapPage(main, banner, 0);
		assertEquals("activity.news.DetailActivity 1024", cls(detail) + " " + id(detail));
		assertEquals(1020, id(tapPage(main, banner, 1)));
		// While logged out, page 2 opens login. The second test logs in first and gets a URL with
		// the token and session id instead.
		assertEquals("activity.user.LoginActivity", cls(tapPage(main, banner, 2)));

		assertEquals("未登入", text(main, R.id.main_user_name));
		main.findViewById(R.id.main_user_icon).performClick();
		assertEquals("activity.user.LoginActivity", cls(nextStarted(main)));

		GridView grid = main.findViewById(R.id.main_gridView1);
		String[] expect = { "activity.news.NewsActivity", "file:///android_asset/96339/index.html",
				"http://app.citynews.example/yhfk/wap/index.jsp", "9", "4", "http://app.citynews.example/mtjz/index.jsp",
				"http://classifieds.citynews.example/wap/", "http://m.12580buy.cn/", "http://203.0.113.30:88/NewMovieH5/index.do",
				"http://0595.mygolbs.com", "http://wx.96339.com.cn/", "http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx" };
		// Each grid entry is checked by the id extra for a single-content screen, by the URL for
		// the browser, or otherwise by class name.
		for (int i = 0; i < 12; i++) {
			grid.performItemClick(null, i, 0);
			Intent in = nextStarted(main);
			String got = cls(in).endsWith("SingleActivity") ? "" + in.getIntExtra("id", 0) : cls(in).equals(BROWSER) ? in.getStringExtra("url") : cls(in);
			assertEquals("entry " + (i + 1), expect[i], got);
		}
		main.setting(null);
		assertEquals("activity.set.setActivity", cls(nextStarted(main)));

		login();
		// Pausing and resuming makes the screen show the newly logged-in user.
		c.pause().resume();
		assertEquals("林晓", text(main, R.id.main_user_name));
		main.findViewById(R.id.main_user_icon).performClick();
		assertEquals("activity.user.UserActivity", cls(nextStarted(main)));

		// The first back press only shows a toast, and a second press finishes the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void bannerUrlAndActivitiesBranches() {
		MainActivity main = open(MainActivity.class);
		BannerView banner = banner(main);
		UserInfo u = login();
		assertEquals(M + "page/event.html?token=" + u.getToken() + "&sessionid=" + u.getSessionid(),
				tapPage(main, banner, 2).getStringExtra("url"));
		// Rebuilds the banner from a larger news list so that page index 9 exists and can be
		// tapped.
		banner.initBanner(bo.NewsManager.getManage(main).getNews(1, "normal", 0, 20, false));
		Intent url = tapPage(main, banner, 9);
		assertEquals(BROWSER + " " + M + "page/survey.html", cls(url) + " " + url.getStringExtra("url"));
	}
}
