/*
 * Checks the weika browser screen: its URL box shows and loads the start URL, Enter and the go
 * button load a typed address, and the back, forward, reload, stop and share buttons act on the
 * WebView. Buttons are found by their visible text with the recursive button helper, and sharing
 * reuses BrowserTest.share.
 */
package activity.browser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import support.AppTest;

/** The weika browser, as the drawer's entry opens it. */
public class WeikaTest extends AppTest {

	/**
	 * Depth-first search of the view tree for the first Button whose text equals text; it returns
	 * null when nothing matches.
	 */
	static Button button(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText()))
			return (Button) v;
		// The loop condition tests instanceof on every pass, so a view that is not a ViewGroup
		// ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void urlBoxEnterGoHistoryReloadStopAndShare() {
		String sdk = "http://203.0.113.10:8033/m/sdk/", a = "http://203.0.113.10:8033/m/page/event.html",
				b = "http://203.0.113.10:8033/m/page/survey.html";
		weikaActivity weika = start(weikaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				weikaActivity.class).putExtra("url", sdk).putExtra("shareText", "微卡 ").putExtra("shareUrl", " " + sdk));
		View root = weika.getWindow().getDecorView();
		EditText box = weika.findViewById(R.id.browser_url);
		WebView view = weika.findViewById(R.id.browser_webview);
		ShadowWebView web = shadowOf(view);
		assertEquals(sdk, box.getText().toString());
		assertEquals(sdk, web.getLastLoadedUrl());

		box.setText(a);
		// Both the down and the up event of Enter are sent, as a real key press makes both.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(a, web.getLastLoadedUrl());
		// The shadow WebView does not build history when a URL loads, so each page is pushed by
		// hand to give back and forward something to move between.
		web.pushEntryToHistory(a); // the engine keeps each page loaded
		box.setText(b);
		button(root, "前往").performClick();
		assertEquals(b, web.getLastLoadedUrl());
		web.pushEntryToHistory(b);

		button(root, "后退").performClick();
		assertEquals(a, view.getUrl());
		button(root, "前进").performClick();
		assertEquals(b, view.getUrl());
		button(root, "刷新").performClick();
		// Reload is counted by the shadow; stop is only clicked, and no effect of it is checked.
		assertEquals(1, web.getReloadInvocations());
		button(root, "停止").performClick();

		assertEquals("微卡   " + b, BrowserTest.share(weika, button(root, "分享"), 0));
	}
}
