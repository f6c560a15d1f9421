/*
 * Drives the citizen-report screens end to end: it logs in, opens the report list, checks that the
 * first page fills twenty rows and that scrolling to the end fetches three more, then opens rows
 * to check how the detail screen shows a video, a photo, an official reply and comments. The
 * helper open taps a row and starts the detail activity from the intent that tap produced, and
 * text reads a TextView. The single test runs in order against the server the base class provides
 * and ends by stopping that server, so a comment reload fails.
 */
package activity.baoliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalretra.qzt.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import support.AppTest;

/** The report list in pages of 20, and a report's detail. */
public class ReportsTest extends AppTest {

	/**
	 * The position is a raw ListView position, header rows included, since it goes straight to the
	 * adapter and performItemClick; the list activity reacts by starting an intent, which
	 * nextStarted takes and start launches.
	 */
	static baoliaoDetailActivity open(baoliaoListActivity list, ListView lv, int position) {
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		return start(baoliaoDetailActivity.class, nextStarted(list));
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listPagesAndDetailShowsMediaReplyCommentsPostsAndShares() {
		bo.UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456");
		baoliaoListActivity list = start(baoliaoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), baoliaoListActivity.class));
		PullToRefreshListView ptr = list.findViewById(R.id.baoliaolist);
		ListView lv = ptr.getRefreshableView();
		waitFor("the first page", () -> lv.getVisibility() == View.VISIBLE);
		// The adapter's count includes header and footer rows, so they are subtracted; 20 data
		// rows means a full first page.
		int extra = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		assertEquals(20, lv.getAdapter().getCount() - extra);
		// Selecting row 20, idling the looper so the selection is laid out, and then reporting an
		// idle scroll state lets the pull-to-refresh view see the list's end, which asks for the
		// next page.
		lv.setSelection(20);
		shadowOf(Looper.getMainLooper()).idle();
		ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 20 + 3 = 23 data rows; because the second page holds fewer than 20 rows, the end-of-list
		// text must now show.
		waitFor("the second page", () -> lv.getAdapter().getCount() - extra == 23);
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_botton_text).getVisibility());

		baoliaoDetailActivity video = open(list, lv, 1);
		assertEquals("中山路南段雨后积水严重。", text(video, R.id.baoliao_detail_desc));
		assertEquals(View.VISIBLE, video.findViewById(R.id.baoliao_detial_pic_play).getVisibility());
		// A report with no official reply hides the whole reply block.
		assertEquals(View.GONE, video.findViewById(R.id.baoliao_detail_reply).getVisibility());
		video.findViewById(R.id.baoliao_detial_pic_content).performClick();
		Intent play = nextStarted(video);
		assertEquals("video/*", play.getType());
		assertTrue(play.getData().toString().endsWith("/m/video/7003.mp4"));
		baoliaoDetailActivity photo = open(list, lv, 2);
		assertEquals(View.VISIBLE, photo.findViewById(R.id.baoliao_detial_pic_content).getVisibility());
		assertEquals(View.GONE, photo.findViewById(R.id.baoliao_detial_pic_play).getVisibility());

		baoliaoDetailActivity d = open(list, lv, 3);
		assertEquals(View.GONE, d.findViewById(R.id.baoliao_detial_pic).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.baoliao_detail_reply).getVisibility());
		assertEquals("城市管理局 回复", text(d, R.id.baoliao_detail_reply_auther));
		assertEquals("已通知路灯管理处，三日内修复。", text(d, R.id.baoliao_detail_reply_text));
		LinearLayout comms = d.findViewById(R.id.baoliao_detail_comm);
		// Comments load after the screen opens, and the progress bar turning GONE marks the end of
		// that load.
		waitFor("the comments", () -> d.findViewById(R.id.baoliao_detail_comm_progressBar).getVisibility() == View.GONE);
		assertEquals(1, comms.getChildCount());
		assertEquals("我家附近也是这样。", ((TextView) comms.getChildAt(0).findViewById(R.id.comment_text)).getText().toString());
		((EditText) d.findViewById(R.id.commbar_text)).setText("已经修好了");
		d.findViewById(R.id.commbar_submit).performClick();
		// The new comment goes in at index 0, ahead of the existing one.
		waitFor("the new comment", () -> comms.getChildCount() == 2);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已经修好了", ((TextView) comms.getChildAt(0).findViewById(R.id.comment_text)).getText().toString());

		d.findViewById(R.id.btn_share).performClick();
		AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the platform dialog is picked; the started intent is a chooser that wraps the
		// real send intent in EXTRA_INTENT.
		platforms.getListView().performItemClick(null, 1, 1);
		Intent send = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("市民报料：小区门口路灯不亮"));

		((EditText) d.findViewById(R.id.commbar_text)).setText("又坏了");
		d.findViewById(R.id.commbar_submit).performClick();
		// The submit button is enabled again once the post itself returns; stopping the server at
		// that point makes the comment reload that follows fail.
		waitFor("the second post", () -> d.findViewById(R.id.commbar_submit).isEnabled());
		stopServer();
		waitFor("the failed reload", () -> d.findViewById(R.id.baoliao_detail_comm_progressBar).getVisibility() == View.GONE);
		// After the failed reload, the comment area holds a single child, and the no-comments view
		// is VISIBLE.
		assertEquals(1, comms.getChildCount());
		assertEquals(View.VISIBLE, d.findViewById(R.id.baoliao_detail_comm_no).getVisibility());
	}
}
