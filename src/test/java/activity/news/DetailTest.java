/*
 * Checks the news detail screen for an article, a video and a picture set, and how it handles
 * comments. The article test covers title, source, editor, HTML body, comment rows, input
 * validation, the login prompt, posting and the link to all comments. Other tests cover an expired
 * login, a reload that fails while a post is in progress, and fetch failures that must each show a
 * toast. The item helper takes entries from a channel's first page so the screen gets what a list
 * would pass.
 */
package activity.news;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.dalretra.qzt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import model.NewsEntity;
import support.AppTest;

/** The detail of a news item, a video and a picture set, with its comments. */
public class DetailTest extends AppTest {

	/** An item as the channel's list got it from the server. */
	static NewsEntity item(int channel, int id) {
		// Fetches the first page (offset 0, 20 rows) of the channel's "normal" list and returns
		// the entry with the wanted id; it throws an AssertionError when the page lacks it.
		for (NewsEntity n : bo.NewsManager.getManage(RuntimeEnvironment.getApplication()).getNews(channel, "normal", 0, 20, false))
			if (n.getId() == id)
				return n;
		throw new AssertionError("no item " + id);
	}

	static DetailActivity detail(NewsEntity n) {
		return start(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("news", n));
	}

	/**
	 * Joins a comment row's user line and text with "|" so one assert checks both.
	 */
	static String comment(LinearLayout comm, int i) {
		return text(comm.getChildAt(i), R.id.comment_user) + "|" + text(comm.getChildAt(i), R.id.comment_text);
	}

	@Test
	public void newsArticleCommentsAndPosting() {
		DetailActivity a = detail(item(1, 1024));
		assertEquals("高温天气请注意防暑降温", text(a, R.id.detail_title));
		assertTrue(text(a, R.id.detail_date).endsWith("来源：融媒体中心"));
		assertEquals("责任编辑：【黄编辑】", text(a, R.id.detail_auther));
		WebView web = a.findViewById(R.id.details_webview);
		// The article body arrives after a fetch and is loaded with loadDataWithBaseURL, so the
		// test waits until the shadow records such a call.
		waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>高温天气请注意防暑降温。</p>"));
		LinearLayout comm = a.findViewById(R.id.detail_comm);
		waitFor("the comments", () -> a.findViewById(R.id.detail_comm_progressBar).getVisibility() == View.GONE);
		assertEquals(2, comm.getChildCount());
		assertEquals("福建省厦门市用户|周末带孩子去看看。", comment(comm, 0));
		assertEquals("福建省泉州市用户：林晓|期待早日开放！", comment(comm, 1));
		// The comment time is relative, ending in the days-ago suffix.
		assertTrue(text(comm.getChildAt(0), R.id.comment_time).endsWith("天前"));
		View more = a.findViewById(R.id.detail_more_comm);
		// The more-comments link stays GONE with two comments and shows after the post makes
		// three.
		assertEquals(View.GONE, more.getVisibility());

		EditText edit = a.findViewById(R.id.commbar_text);
		View submit = a.findViewById(R.id.commbar_submit);
		// Submitting an empty field sets an error on the field and sends nothing.
		submit.performClick();
		assertEquals("请输入评论", String.valueOf(edit.getError()));
		edit.setText("注意防晒");
		submit.performClick();
		// A logged-out post opens a yes/no dialog; yes starts the login screen, and the test then
		// logs in directly and posts again.
		assertEquals("您还未登入，是否现在进行登入？", dialogText());
		dialogButton(R.id.dialog_button_yes);
		assertEquals("activity.user.LoginActivity", cls(nextStarted(a)));
		login();
		submit.performClick();
		waitFor("the posted comment", () -> comm.getChildCount() == 3);
		// The new comment comes first, and its user line starts with the poster's address.
		assertEquals("127.0.0.1用户：林晓|注意防晒", comment(comm, 0));
		assertEquals("", edit.getText().toString());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		Intent comments = nextStarted(a);
		assertEquals(CommentActity.class.getName() + " 1024", cls(comments) + " " + id(comments));
	}

	@Test
	public void videoOpensPlayerAndPictureSetShowsFirstPicture() {
		DetailActivity v = detail(item(4, 4001));
		waitFor("the video", () -> v.findViewById(R.id.details_scroll).getVisibility() == View.VISIBLE);
		v.findViewById(R.id.detial_video).performClick();
		Intent play = nextStarted(v);
		assertEquals(Intent.ACTION_VIEW + " video/* " + M + "video/4001.mp4", play.getAction() + " " + play.getType() + " " + play.getData());
		// Pausing the image loader keeps the load pending, so getLoadingUriForView still reports
		// the URI; resume is in finally so later tests get images.
		ImageLoader.getInstance().pause();
		try {
			ImageView pic = detail(item(6, 6001)).findViewById(R.id.detial_pic);
			waitFor("the first picture", () -> ImageLoader.getInstance().getLoadingUriForView(pic) != null);
			assertTrue(ImageLoader.getInstance().getLoadingUriForView(pic).startsWith(M + "img/p1.png"));
		} finally {
			ImageLoader.getInstance().resume();
		}
	}

	@Test
	public void postWithExpiredLoginAsksToLogIn() throws Exception {
		NewsEntity n = item(2, 2001);
		// Restarting the server after logging in leaves a session the server no longer accepts, as
		// the dialog that follows shows.
		login();
		stopServer();
		startServer();
		DetailActivity a = detail(n);
		waitFor("no comments", () -> a.findViewById(R.id.detail_comm_no).getVisibility() == View.VISIBLE);
		((EditText) a.findViewById(R.id.commbar_text)).setText("过期");
		a.findViewById(R.id.commbar_submit).performClick();
		waitFor("the dialog", () -> "用户登入状态失效，请重新登入！".equals(dialogText()));
		dialogButton(R.id.dialog_button_yes);
		assertEquals("activity.user.LoginActivity", cls(nextStarted(a)));
		login();
		((EditText) a.findViewById(R.id.commbar_text)).setText("首评");
		a.findViewById(R.id.commbar_submit).performClick();
		LinearLayout comm = a.findViewById(R.id.detail_comm);
		// The first comment takes the place of the no-comments view, which is removed from the
		// layout, so findViewById finds nothing.
		waitFor("the first comment", () -> comm.getChildCount() == 1 && comm.getChildAt(0).getId() != R.id.detail_comm_no);
		assertNull(a.findViewById(R.id.detail_comm_no));
		((EditText) a.findViewById(R.id.commbar_text)).setText("再评");
		a.findViewById(R.id.commbar_submit).performClick();
		View bar = a.findViewById(R.id.detail_comm_progressBar);
		// Waiting for the bar to show means the post is done and its reload has begun; stopping
		// the server then makes that reload fail, and the earlier comment stays.
		waitFor("the post", () -> bar.getVisibility() == View.VISIBLE);
		stopServer();
		try {
			waitFor("the failed reload", () -> bar.getVisibility() == View.GONE);
			assertEquals("首评", text(comm.getChildAt(0), R.id.comment_text));
		} finally {
			startServer();
		}
	}

	@Test
	public void failedFetchIsReported() throws Exception {
		NewsEntity n = item(1, 1024), p = item(6, 6001);
		// The id is changed to one the server has no set for, so this fetch fails; with the
		// server-down fetch below, that makes two toasts in all.
		p.setId(6099);
		DetailActivity d = detail(p);
		waitFor("the missing set", () -> d.findViewById(R.id.details_progressBar).getVisibility() == View.GONE);
		stopServer();
		try {
			DetailActivity a = detail(n);
			waitFor("the failure", () -> a.findViewById(R.id.details_progressBar).getVisibility() == View.GONE);
		} finally {
			startServer();
		}
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("获取新闻失败", ShadowToast.getTextOfLatestToast());
	}
}
