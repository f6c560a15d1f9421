/*
 * Checks a single channel's list and the picture channel, reusing the helpers of NewsTest to open
 * screens, wait for lists, page, tap and pull. The channel list must show 20 rows under a
 * three-page banner, fetch four more at the end, route taps to detail or browser screens, and
 * reload on pull. The picture channel opens the gallery. The last test shows that a channel opened
 * once can still show its rows from cache after the server stops, and it restarts the server in a
 * finally block so later tests work.
 */
package activity.news;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalretra.qzt.R;

import org.junit.Test;

import support.AppTest;
import view.BannerView;

/** A channel's list and a picture channel. */
public class ChannelListTest extends AppTest {

	@Test
	public void channelListPagesAndTaps() {
		SingleActivity a = open(SingleActivity.class, "name", "头条", "id", 1);
		assertEquals("头条", text(a, R.id.page_head_title));
		ListView l = shown(a, R.id.single_list);
		assertEquals(20, inner(l).getCount());
		// The banner header's first child is a ViewPager holding three pages.
		assertEquals(3, ((ViewPager) ((BannerView) l.findViewById(R.id.newsbanner2)).getChildAt(0)).getAdapter().getCount());
		toEnd(l);
		// 20 + 4 = 24 rows; fewer than 20 on the second page brings up the end-of-list text.
		waitFor("the next page", () -> inner(l).getCount() == 24);
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_botton_text).getVisibility());
		// Entry -1 is the header row just before the data, and tapping it starts nothing.
		assertNull(tap(a, l, -1));
		assertEquals(1023, id(tap(a, l, 1)));
		// Entry 9 is a URL topic, so the tap opens the browser with that URL and no detail screen.
		assertEquals(M + "page/survey.html", tap(a, l, 9).getStringExtra("url"));
		ListAdapter before = inner(l);
		pull(l);
		// A pull replaces the adapter, so the reload is seen as a new adapter instance that is
		// back to 20 rows.
		waitFor("the reload", () -> inner(l) != before && inner(l).getCount() == 20);
	}

	@Test
	public void pictureChannelOpensGallery() {
		SinglePicsActivity a = open(SinglePicsActivity.class, "name", "图片", "id", 6);
		assertEquals("图片", text(a, R.id.page_head_title));
		ListView l = shown(a, R.id.single_list);
		assertEquals(3, inner(l).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_botton_text).getVisibility());
		assertEquals("图集：海边的渔港", text(inner(l).getView(1, null, l), R.id.pics_item_title));
		assertNull(tap(a, l, -1));
		Intent gallery = tap(a, l, 1);
		assertEquals(ImageShowActivity.class.getName(), cls(gallery));
		assertEquals(6002, id(gallery));
	}

	@Test
	public void cachedPageWhenServerIsDown() throws Exception {
		// This first open, with the server up, fills the cache the second open relies on.
		assertEquals(4, inner(shown(open(SingleActivity.class, "name", "文都泉州", "id", 9), R.id.single_list)).getCount());
		stopServer();
		try {
			SingleActivity a = open(SingleActivity.class, "name", "文都泉州", "id", 9);
			ListView l = shown(a, R.id.single_list);
			assertEquals(4, inner(l).getCount());
			assertEquals(9004, id(tap(a, l, 0)));
		} finally {
			startServer();
		}
	}
}
