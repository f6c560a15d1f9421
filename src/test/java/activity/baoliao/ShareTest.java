/*
 * Opens the detail screen for one report taken straight from the first page of twenty, then shares
 * it to each of the three platforms in turn. Every send intent must carry the app name as subject
 * and text that starts with the report's title. The download link must appear only for the first
 * two platforms. The share helper clicks the button, checks the dialog's choices, picks one and
 * unwraps the chooser to return the inner intent.
 */
package activity.baoliao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dalretra.qzt.R;

import model.NewsEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bo.NewsManager;
import support.AppTest;

/** Sharing a citizen report; the screen shapes the text for the chosen platform. */
public class ShareTest extends AppTest {

	private static Intent share(baoliaoDetailActivity detail, int which) {
		detail.findViewById(R.id.btn_share).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must offer exactly these three items in this order, so index 2 is the last
		// platform.
		assertArrayEquals(new CharSequence[] { "微信好友", "微信朋友圈", "新浪微博" }, shadowOf(list).getItems());
		shadowOf(list).clickOnItem(which);
		Intent chooser = nextStarted(detail);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void reportSharedPerPlatform() {
		Context context = RuntimeEnvironment.getApplication();
		NewsEntity report = NewsManager.getManage(context).getBaoliao(0, 20).get(2);
		baoliaoDetailActivity detail = start(baoliaoDetailActivity.class,
				new Intent(context, baoliaoDetailActivity.class).putExtra("news", report));
		String download = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dalretra.qzt";
		for (int which = 0; which < 3; which++) {
			Intent send = share(detail, which);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals(context.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
			String text = send.getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.startsWith("市民报料：小区门口路灯不亮"));
			// For which 0 and 1 the text must contain the download link; for which 2 it must not.
			assertEquals(text, which < 2, text.contains(download));
		}
	}
}
