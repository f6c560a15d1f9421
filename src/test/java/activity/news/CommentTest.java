/*
 * Checks the comment list of one news item. The test first posts 21 comments through the manager,
 * so the screen shows a first page of 20 and, after scrolling, one more with the no-more text.
 * Posting from the screen's bar must then reload the first page with the new comment on top, and a
 * pull must replace the adapter again.
 */
package activity.news;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bo.CommentManager;
import model.UserInfo;
import support.AppTest;

/** The comments of an item in pages of 20, refresh and posting. */
public class CommentTest extends AppTest {

	@Test
	public void commentsPageRefreshAndPost() {
		UserInfo u = login();
		// Each of the 21 posts must return result code 0; the arguments are item 1023, type 1 and
		// the logged-in user's token and session.
		for (int i = 1; i <= 21; i++)
			assertEquals(0, CommentManager.getManage(RuntimeEnvironment.getApplication())
					.doCommen(1023, 1, u.getToken(), u.getSessionid(), "评论" + i).getResultCode());
		CommentActity a = start(CommentActity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentActity.class).putExtra("news", DetailTest.item(1, 1023)));
		ListView l = shown(a, R.id.comment_list);
		assertEquals(20, inner(l).getCount());
		View end = a.findViewById(R.id.list_botton_text);
		assertEquals(View.GONE, end.getVisibility());
		toEnd(l);
		// 20 + 1 = 21 rows; the short second page shows the end text, which reads that there are
		// no more comments.
		waitFor("the next page", () -> inner(l).getCount() == 21);
		assertEquals(View.VISIBLE, end.getVisibility());
		assertEquals("无更多评论", text(a, R.id.list_botton_text));

		((EditText) a.findViewById(R.id.commbar_text)).setText("第二十二条");
		a.findViewById(R.id.commbar_submit).performClick();
		// A post reloads from the first page, so the count goes back to 20, with the newest
		// comment at index 0.
		waitFor("the post", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && inner(l).getCount() == 20);
		assertEquals("第二十二条", text(inner(l).getView(0, null, l), R.id.comment_text));
		ListAdapter before = inner(l);
		pull(l);
		waitFor("the reload", () -> inner(l) != before && inner(l).getCount() == 20);
	}
}
