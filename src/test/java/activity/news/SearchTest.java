/*
 * Drives the search screen as a user would: it types a key, presses Enter as a down-then-up pair,
 * and follows the one intent that starts to the results screen. The results list is then checked
 * for its row count, a title, the news id a tap carries, and the footer text shown when results
 * run out or are empty. Both tests go through the search helper.
 */
package activity.news;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalretra.qzt.R;

import org.junit.Test;

import support.AppTest;

/** Search, Enter, the results. */
public class SearchTest extends AppTest {

	static ListView search(String key) {
		SearchActivity s = open(SearchActivity.class);
		EditText et = s.findViewById(R.id.searche_et);
		et.setText(key);
		// Enter is sent as a full press, down then up. The assertNull after the class check
		// requires that this pair starts the results screen only once.
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent next = nextStarted(s);
		assertEquals(SearchResultActivity.class.getName(), cls(next));
		assertNull(nextStarted(s));
		return shown(start(SearchResultActivity.class, next), R.id.single_list);
	}

	@Test
	public void searchListsMatchingTitles() {
		// The spaces around the key must not change the matches. Six hits here equals the four
		// plus two that ManagersTest pages through for the same word.
		ListView l = search(" 古城 ");
		assertEquals(6, inner(l).getCount());
		assertEquals("古城保护十年回顾", text(inner(l).getView(0, null, l), R.id.items_title));
		assertEquals(3101, id(tap((Activity) l.getContext(), l, 0)));
		// All six hits fit in the first load, so the footer reports that nothing more can be
		// loaded.
		assertEquals("没有更多了", text(l, R.id.list_botton_text));
	}

	@Test
	public void urlResultAndNoResult() {
		ListView l = search("问卷");
		assertEquals(M + "page/survey.html", tap((Activity) l.getContext(), l, 0).getStringExtra("url"));
		// An unknown key still opens the results screen. The list is empty and the footer shows
		// the no-result text instead of the end-of-list text.
		ListView none = search("火星");
		assertEquals(0, inner(none).getCount());
		assertEquals("无搜索结果", text(none, R.id.list_botton_text));
	}
}
