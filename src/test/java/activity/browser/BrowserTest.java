/*
 * Checks the in-app browser opened with a name, a URL and share extras. The first test covers the
 * title, sharing, which links stay in the WebView, and the JavaScript bridge: it shows a toast,
 * picks and crops a picture, and submits a form that uploads the picture. The second test opens a
 * local asset page, where the dial button replaces sharing, and checks that the file chooser
 * passes a picked image back to the page and passes null on cancel. The helper share is reused by
 * WeikaTest, so its behaviour must stay the same for both screens.
 */
package activity.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalretra.qzt.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import support.AppTest;

/** The in-app browser, as the topic list opens a "url" topic. */
public class BrowserTest extends AppTest {
	/**
	 * The page under test, served by the test server's host; links on the same host stay inside
	 * the WebView.
	 */
	static final String PAGE = "http://203.0.113.10:8033/m/page/survey.html";

	static BrowserActivity open(String name, String url) {
		return start(BrowserActivity.class, new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra("name", name).putExtra("url", url).putExtra("shareText", "街区问卷").putExtra("shareUrl", url));
	}

	/** Shares through the share button: picks the platform at index which, returns the text sent. */
	static String share(Activity activity, View button, int which) {
		// The platform dialog is expected to be the latest AlertDialog; clicking an item there
		// starts the chooser.
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The text sent to the platform is read from the chooser's wrapped EXTRA_INTENT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void pageTitleShareAndJsBridgeFormWithPicture() throws Exception {
		// External storage is reported mounted before the screen starts, because the picture step
		// below writes to a file path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BrowserActivity browser = open("专题", PAGE);
		WebView web = browser.findViewById(R.id.browser_webview);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		assertEquals("专题", ((TextView) browser.findViewById(R.id.page_head_title)).getText().toString());
		assertEquals(View.GONE, browser.findViewById(R.id.btn_phone).getVisibility());
		// For platform 2 the shared text is shareText, a space and the URL, with nothing appended.
		assertEquals("街区问卷 " + PAGE, share(browser, browser.findViewById(R.id.btn_share), 2));

		String next = "http://203.0.113.10:8033/m/page/two.html", away = "http://other.example/page.html";
		// The client returns true for both links: a same-host link is loaded in the WebView, and a
		// link to another host leaves the last loaded URL unchanged and starts an ACTION_VIEW
		// intent instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, away)); // not with the bridge
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		Intent view = nextStarted(browser);
		assertEquals(Intent.ACTION_VIEW + " " + away, view.getAction() + " " + view.getData());

		// The bridge object the page reaches under the name natrue; its methods are called
		// directly here, as the page would call them.
		JSInf natrue = (JSInf) shadowOf(web).getJavascriptInterface("natrue");
		natrue.alert("请填写姓名");
		assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());

		// loadImg asks for an image through ACTION_GET_CONTENT with an EXTRA_OUTPUT file; the test
		// writes bytes to that file, returns RESULT_OK and idles the looper, after which the page
		// is called back with loadImgCb(0).
		natrue.loadImg();
		IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), "cropped".getBytes()); // what the picker writes
		shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:natrue.loadImgCb(0)", shadowOf(web).getLastLoadedUrl());

		// The JSON has a padded name and a nested object; the server must receive the name
		// trimmed, no "more" field, and the picture uploaded with its server path in "file".
		natrue.formSubmit("http://203.0.113.10:8033/m/form.php",
				"{\"form\":\"survey\",\"name\":\" 林晓 \",\"say\":\"多种树\",\"more\":{\"a\":1}}");
		waitFor("formSubmitCb", () -> "javascript:natrue.formSubmitCb()".equals(shadowOf(web).getLastLoadedUrl()));
		Map<String, String> form = server.getForms().get(0);
		assertEquals("林晓", form.get("name"));
		assertEquals("多种树", form.get("say"));
		assertFalse(form.containsKey("more"));
		assertEquals("upload/1.jpg", form.get("file"));
		// The upload is fetched back to prove the bytes written at the picker step reached the
		// server.
		assertEquals("cropped", util.netUtil.HttpGet("http://203.0.113.10:8033/m/upload/1.jpg"));
	}

	@Test
	public void hotlineDialsAndFileChooserHandsThePickToThePage() throws Exception {
		// A local asset page hides the share button and shows the dial button, which starts
		// ACTION_DIAL with a tel URI.
		BrowserActivity browser = open("热线", "file:///android_asset/96339/index.html");
		assertEquals(View.GONE, browser.findViewById(R.id.btn_share).getVisibility());
		browser.findViewById(R.id.btn_phone).performClick();
		Intent dial = nextStarted(browser);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());

		WebView web = browser.findViewById(R.id.browser_webview);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Two rounds: after RESULT_OK the callback gets the returned URI in an array, and after
		// RESULT_CANCELED it gets null even though the result intent carries data.
		Uri[][] got = new Uri[2][];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			assertTrue(chrome.onShowFileChooser(web, uris -> got[n] = uris, null));
			IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
			// The chooser must use the activity's FILECHOOSER_RESULTCODE, so the result comes back
			// to the WebView's callback; its wrapped intent asks for images.
			assertEquals(BrowserActivity.FILECHOOSER_RESULTCODE, chooser.requestCode);
			assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
			shadowOf(browser).receiveResult(chooser.intent, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		}
		assertEquals("content://media/external/images/media/7", got[0][0].toString());
		assertNull(got[1]);
	}
}
