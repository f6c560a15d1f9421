/*
 * Tests the update offer at launch, with the server started in a mode that reports a newer
 * version. launch mounts external storage and starts the welcome screen from the launcher intent.
 * dialogTitled waits for the newest alert dialog that is showing with a given title. The first
 * test accepts the offer, checks the downloaded file and progress, reaches the retry prompt, and
 * cancels it to reach home. The second checks that a mandatory update starts downloading without
 * asking.
 */
package activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;

/** The launcher, the stand-in offering a newer version. */
public class UpdateTest extends AppTest {

	@BeforeClass
	public static void offerUpdate() throws Exception {
		startServer(true);
	}

	private static WelcomeActivity launch() {
		// Storage must be mounted because the package is written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(WelcomeActivity.class, launch);
	}

	private static AlertDialog dialogTitled(String title) {
		AlertDialog[] d = new AlertDialog[1];
		waitFor(title, () -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
				&& title.equals(shadowOf(d[0]).getTitle().toString()));
		return d[0];
	}

	@Test
	public void offeredUpdateDownloadsThenOffersRetryAndCancelOpensHome() throws Exception {
		WelcomeActivity welcome = launch();
		AlertDialog offer = dialogTitled("版本升级");
		assertEquals("新版本2：新闻加载更快，修复已知问题。", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the download callbacks on the main thread run.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog retry = dialogTitled("下载失败，是否重试？");
		// Index 1 because the offer dialog was shown first. By the time of the retry prompt, the
		// progress dialog has been dismissed.
		Dialog progress = ShadowDialog.getShownDialogs().get(1);
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		assertEquals("安装包下载失败", ShadowToast.getTextOfLatestToast());
		byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/files/update/app-update-2.apk"));
		File apk = new File(Environment.getExternalStorageDirectory(), "app-update-2.apk");
		// Even with the failure prompt showing, the whole served package is on disk and progress
		// reached its byte length.
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
		assertEquals(served.length, ((ProgressDialog) progress).getProgress());
		// Nothing starts while the retry prompt waits for an answer.
		assertNull(nextStarted(welcome));

		retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent[] next = new Intent[1];
		waitFor("the home screen", () -> (next[0] = nextStarted(welcome)) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void mandatoryUpdateDownloadsAtOnce() {
		server.setMandatoryUpdate(true);
		try {
			launch();
			dialogTitled("下载失败，是否重试？");
			// With a mandatory update, the progress dialog is the first dialog shown, with no
			// offer before it.
			assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
		} finally {
			// Reset in finally so the other test still gets the optional offer.
			server.setMandatoryUpdate(false);
		}
	}
}
