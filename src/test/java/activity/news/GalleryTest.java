/*
 * Checks the picture gallery opened from the picture channel. It counts the pages, shows a
 * one-based page number with each caption, and has a comments button that opens the comment screen
 * for the same item. A second test starts the gallery with the server down and expects a failure
 * toast.
 */
package activity.news;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

/** The pictures of an item, opened from the picture channel. */
public class GalleryTest extends AppTest {

	@Test
	public void galleryPagesCountAndCaption() {
		SinglePicsActivity list = open(SinglePicsActivity.class, "name", "图片", "id", 6);
		ListView l = shown(list, R.id.single_list);
		ImageShowActivity a = start(ImageShowActivity.class, tap(list, l, 1));
		ViewPager pager = a.findViewById(R.id.image_pager);
		waitFor("the pictures", () -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// The page number is one-based: the first of three pictures reads 1/3.
		assertEquals("1/3 归港的渔船", text(a, R.id.page_number) + " " + text(a, R.id.page_desc));
		pager.setCurrentItem(2);
		assertEquals("3/3 修补渔网", text(a, R.id.page_number) + " " + text(a, R.id.page_desc));
		ArrayList<View> found = new ArrayList<>();
		// The comments control is found by its text, and the first match is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, "评论", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent comments = nextStarted(a);
		assertEquals(CommentActity.class.getName() + " 6002", cls(comments) + " " + id(comments));
	}

	@Test
	public void failedFetchIsReported() throws Exception {
		// The item is fetched while the server is up, because item() needs it; only then is the
		// server stopped, and it is restarted in finally.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class).putExtra("news", DetailTest.item(6, 6002));
		stopServer();
		try {
			ImageShowActivity a = start(ImageShowActivity.class, i);
			waitFor("the failure", () -> a.findViewById(R.id.full_image_area_progressBar).getVisibility() == View.GONE);
			assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
		}
	}
}
