/*
 * Opens the topic list and checks where its two entries lead. An entry with a URL opens the
 * browser with that URL. An entry without one opens a SingleActivity with the topic's id and name.
 * That intent is then started to check that the channel hides the banner view inside its list,
 * lists two items, and that tapping one carries the news id.
 */
package activity.news;

import static activity.news.NewsTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalretra.qzt.R;

import org.junit.Test;

import support.AppTest;

/** The topics. */
public class TopicTest extends AppTest {

	@Test
	public void topicsOpenBrowserOrChannel() {
		TopicActivity a = open(TopicActivity.class);
		ListView l = shown(a, R.id.single_list);
		assertEquals(2, inner(l).getCount());
		assertEquals("古城保护专题", text(inner(l).getView(0, null, l), R.id.topic_item_name));
		Intent web = tap(a, l, 1);
		assertEquals(BROWSER + " " + M + "page/survey.html", cls(web) + " " + web.getStringExtra("url"));
		Intent single = tap(a, l, 0);
		assertEquals(SingleActivity.class.getName() + " 31 古城保护专题", cls(single) + " " + single.getIntExtra("id", 0) + " " + single.getStringExtra("name"));
		SingleActivity s = start(SingleActivity.class, single);
		ListView items = shown(s, R.id.single_list);
		// The banner view is looked up inside the list and must stay GONE for a topic channel.
		assertEquals(View.GONE, items.findViewById(R.id.newsbanner2).getVisibility());
		assertEquals(2, inner(items).getCount());
		assertEquals(3102, id(tap(s, items, 0)));
	}
}
