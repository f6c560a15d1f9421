/*
 * Tests the main news screen with its channel pager and drawer, and holds the static helpers the
 * other news tests import. open builds an intent from name and value pairs; shown waits for a
 * pull-to-refresh list; inner strips header rows; toEnd and pull send touch events that ask for a
 * next page or a reload; tap clicks a data row and returns the intent it started. dialogText and
 * dialogButton work on the latest custom dialog. The first test also leaves a page request hanging
 * while the pager drops its page, then walks all twelve drawer entries.
 */
package activity.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import java.net.ServerSocket;

import com.dalretra.qzt.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import model.NewsEntity;
import model.UserInfo;
import support.AppTest;

/** The news channels with their drawer; the helpers the other tests share. */
public class NewsTest extends AppTest {
	/**
	 * M is the server's mobile root that the expected URLs are built on; BROWSER is the browser
	 * activity's class name, compared as a string.
	 */
	public static final String M = "http://203.0.113.10:8033/m/", BROWSER = "activity.browser.BrowserActivity";

	/**
	 * Extras come in name/value pairs: an Integer value is put as an int extra and anything else
	 * is cast to String. For example ("name", "头条", "id", 1) gives a String name and int id 1; an
	 * odd count throws out of bounds.
	 */
	public static <T extends Activity> T open(Class<T> c, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2)
			if (extras[k + 1] instanceof Integer)
				i.putExtra((String) extras[k], (int) (Integer) extras[k + 1]);
			else
				i.putExtra((String) extras[k], (String) extras[k + 1]);
		return start(c, i);
	}

	static View find(Object root, int id) {
		// root is either an Activity or a View; anything else fails the cast.
		return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
	}

	public static String text(Object root, int id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	public static UserInfo login() {
		return bo.UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456");
	}

	/** The list of a pull-to-refresh view, once the screen shows it. */
	public static ListView shown(Object root, int id) {
		// The id must name a PullToRefreshListView; the wait ends once its inner ListView is
		// visible, that is, once the first load is shown.
		ListView l = ((PullToRefreshListView) find(root, id)).getRefreshableView();
		waitFor("the list", () -> l.getVisibility() == View.VISIBLE);
		return l;
	}

	public static ListAdapter inner(ListView l) {
		// With header or footer rows the ListView wraps its adapter in a HeaderViewListAdapter;
		// the wrapped one counts data rows only.
		return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	public static void pull(ListView l) {
		// First scrolls 40 × 300 px upward so the list is at its top, since the pull only starts
		// from there.
		for (int k = 0; k < 40; k++)
			l.scrollListBy(-300);
		shadowOf(Looper.getMainLooper()).idle();
		// The touches go to the list's grandparent, the pull-to-refresh view. y runs 10, 40, …
		// 700, giving 24 events: DOWN (0) at 10, MOVE (2) in between, UP (1) at 700, the only y
		// above 680.
		View v = (View) l.getParent().getParent();
		long t = SystemClock.uptimeMillis();
		for (int y = 10; y <= 700; y += 30)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, y == 10 ? 0 : y > 680 ? 1 : 2, 100, y, 0));
	}

	/** Swipes up until the end of the list shows, so that its next page is asked for. */
	public static void toEnd(ListView l) {
		// Up to 40 swipes, stopping once the last row is visible. Each swipe sends y = 340, 240,
		// 140, 40 at 0, 200, 400 and 600 ms: DOWN, two MOVEs, then UP.
		for (int k = 0; k < 40 && l.getLastVisiblePosition() < l.getCount() - 1; k++) {
			long t = SystemClock.uptimeMillis();
			for (int y = 0; y <= 300; y += 100)
				l.dispatchTouchEvent(MotionEvent.obtain(t, t + 2 * y, y == 0 ? 0 : y == 300 ? 1 : 2, 100, 340 - y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Taps the row of entry i of the screen's list. */
	public static Intent tap(Activity a, ListView l, int i) {
		// i is a data index, so the header count is added; with one header, i = -1 taps that
		// header.
		int pos = l.getHeaderViewsCount() + i;
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, 0);
		return nextStarted(a);
	}

	public static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when there is no dialog or the dialog has no dialog_text view.
		View t = d == null ? null : find(d.getWindow().getDecorView(), R.id.dialog_text);
		return t == null ? null : ((TextView) t).getText().toString();
	}

	public static void dialogButton(int id) {
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id).performClick();
	}

	public static String cls(Intent i) {
		return i.getComponent().getClassName();
	}

	public static int id(Intent i) {
		// The "news" extra is a serialized NewsEntity; a started intent without it throws here.
		return ((NewsEntity) i.getSerializableExtra("news")).getId();
	}

	static View page(NewsActivity a, int pos) {
		// The pager's fragments are found by the tag "android:switcher:<pager id>:<position>"; a
		// page not created yet gives a null fragment and throws.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_viewpager + ":" + pos).getView();
	}

	@Test
	public void channelsPageRefreshOpenAndDrawer() throws Exception {
		NewsActivity a = open(NewsActivity.class);
		ViewPager pager = a.findViewById(R.id.news_viewpager);
		waitFor("the channels", () -> pager.getAdapter() != null);
		assertEquals(5, pager.getAdapter().getCount());
		View p = page(a, 0);
		assertEquals("头条", text(p, R.id.item_textview));
		ListView l = shown(p, R.id.mListView);
		assertEquals(3, ((ViewPager) ((ViewGroup) l.findViewById(R.id.newsbanner2)).getChildAt(0)).getAdapter().getCount());
		assertEquals(20, inner(l).getCount());
		assertEquals(View.GONE, p.findViewById(R.id.list_botton_text).getVisibility());
		toEnd(l);
		waitFor("the next page", () -> inner(l).getCount() == 24);
		assertEquals(View.VISIBLE, p.findViewById(R.id.list_botton_text).getVisibility());
		assertEquals(1024, id(tap(a, l, 0)));
		// Entry 23 is the last of the 24 rows after paging.
		assertEquals(1001, id(tap(a, l, 23)));
		Intent url = tap(a, l, 9);
		assertEquals(BROWSER, cls(url));
		assertEquals(M + "page/survey.html", url.getStringExtra("url"));
		ListAdapter before = inner(l);
		pull(l);
		waitFor("the reload", () -> inner(l) != before && inner(l).getCount() == 20);

		// A next page still on its way (a proxy that never answers) when the pager lets page 0 go.
		ServerSocket slow = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + slow.getLocalPort());
		toEnd(l);
		System.setProperty("http.proxyPort", "" + server.getPort());
		pager.setCurrentItem(4, false);
		slow.close();
		shadowOf(Looper.getMainLooper()).idle();
		ListView pics = shown(page(a, 4), R.id.mListView);
		assertEquals(3, inner(pics).getCount());
		Intent gallery = tap(a, pics, 0);
		assertEquals(ImageShowActivity.class.getName(), cls(gallery));
		assertEquals(6003, id(gallery));

		// The drawer's weather arrives after a fetch, so the test waits for text before comparing.
		waitFor("the drawer weather", () -> text(a, R.id.weather_temp).length() > 0);
		assertEquals("25°-31° 多云 游客", text(a, R.id.weather_temp) + " " + text(a, R.id.weather_status) + " " + text(a, R.id.main_user_name));
		GridView grid = a.findViewById(R.id.gridView1);
		// One expected value per drawer entry: null means nothing started and no new dialog; a
		// number is a channel id passed to SingleActivity; a plain phrase is dialog text; anything
		// else is a URL extra.
		String[] expect = { null, "http://app.portal.example/yhfk/wap/ask.jsp", "http://app.portal.example/yhfk/wap/index.jsp", "9", "4",
				M + "sdk/", "http://app.portal.example/mtjz/", "http://jjcx.fjgat.gov.cn:800/jdcwfcx.aspx", "下载掌上公交", "下载慧生活",
				"http://wx.96339.com.cn/", "您还未登入" };
		for (int i = 0; i < 12; i++) {
			Dialog last = ShadowDialog.getLatestDialog();
			grid.performItemClick(null, i, 0);
			Intent in = nextStarted(a);
			// Dialog text is cut at the word for client or at the first full-width comma, so only
			// its opening phrase is compared.
			String got = in == null ? ShadowDialog.getLatestDialog() != last ? dialogText().replaceAll("客户端.*|，.*", "") : null
					: cls(in).equals(SingleActivity.class.getName()) ? "" + in.getIntExtra("id", 0) : in.getStringExtra("url");
			assertEquals("entry " + (i + 1), expect[i], got);
		}
		a.findViewById(R.id.news_search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), cls(nextStarted(a)));
		a.findViewById(R.id.news_topic_btn).performClick();
		assertEquals(TopicActivity.class.getName(), cls(nextStarted(a)));
	}

	@Test
	public void drawerLoggedInAndAppDialog() {
		UserInfo u = login();
		NewsActivity a = open(NewsActivity.class);
		assertEquals("林晓", text(a, R.id.main_user_name));
		a.findViewById(R.id.main_user_icon).performClick();
		assertEquals("activity.user.UserActivity", cls(nextStarted(a)));
		GridView grid = a.findViewById(R.id.gridView1);
		// Entry 11, logged in, opens a URL carrying the user's token and session id.
		grid.performItemClick(null, 11, 0);
		assertEquals(M + "bo/?token=" + u.getToken() + "&sessionid=" + u.getSessionid(), nextStarted(a).getStringExtra("url"));
		// Entry 8 asks first: yes starts ACTION_VIEW on the app download, and no opens the web
		// version in the browser.
		grid.performItemClick(null, 8, 0);
		dialogButton(R.id.dialog_button_yes);
		Intent down = nextStarted(a);
		assertEquals(Intent.ACTION_VIEW + " http://m.mygolbs.com/dl/MyBus.apk", down.getAction() + " " + down.getDataString());
		grid.performItemClick(null, 8, 0);
		dialogButton(R.id.dialog_button_no);
		assertEquals("http://wap.bus.qzjtjt.com/", nextStarted(a).getStringExtra("url"));
	}
}
