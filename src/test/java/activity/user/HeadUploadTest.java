/*
 * Covers the avatar upload screen. The profile's edit mode starts it for result with request code
 * 100. pick answers its gallery intent with a generated PNG of a chosen width, and submit uploads
 * it. On success the screen finishes with 200, the stored user gets an upload URL, and after the
 * result is fed back the profile icon reloads at the picked width. The second test submits with no
 * picture, then with a session id the server refuses.
 */
package activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.dalretra.qzt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bo.UserManager;
import model.UserInfo;
import support.AppTest;

/** Avatar upload, opened for result from the profile in edit mode. */
public class HeadUploadTest extends AppTest {

	@Test
	public void uploadsPickedPictureAndShowsIt() throws Exception {
		// Both caches are cleared so that a cached bitmap at a reused URL cannot satisfy the width
		// check at the end of the test.
		ImageLoader.getInstance().clearMemoryCache(); // upload URLs repeat across stand-in servers
		ImageLoader.getInstance().clearDiskCache();
		UserInfoActivity info = UserInfoTest.open(UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456"));
		info.findViewById(R.id.userinfo_header_editbtn).performClick();
		info.findViewById(R.id.userinfo_header_upload).performClick();
		IntentForResult up = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(100, up.requestCode);
		HeadUploadActivity a = start(HeadUploadActivity.class, up.intent);

		// Width 40 is what the icon check at the end waits for.
		pick(a, 40);
		a.findViewById(R.id.headupload_submit_btn).performClick();
		waitFor("the upload", a::isFinishing);
		assertEquals(200, shadowOf(a).getResultCode());

		UserInfo kept = UserManager.getManage(a).login("13900000001", "123456");
		// The URL is passed as the message, so a failed match prints the actual value.
		assertTrue(kept.getImg(), kept.getImg().matches("http://.*/m/upload/\\d+\\.\\w+"));
		assertEquals("林晓", kept.getName());
		shadowOf(info).receiveResult(up.intent, 200, null);
		ImageView icon = info.findViewById(R.id.userinfo_header_icon);
		// The image loads asynchronously, so the test polls until the drawable has the picked
		// width of 40.
		waitFor("the new avatar", () -> icon.getDrawable().getIntrinsicWidth() == 40);
	}

	/** Picks a new picture of the given width in the gallery the screen opens. */
	static void pick(HeadUploadActivity a, int width) throws Exception {
		a.findViewById(R.id.headupload_gallery_btn).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(a.getFilesDir(), "picked.png");
		// Writes a blank RGB image, width by 30 pixels, as a PNG in the app's files directory.
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		// The picture is returned as a file URI with RESULT_OK, as a gallery would answer the pick
		// intent.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	@Test
	public void noPictureOrExpiredSession() throws Exception {
		UserInfo u = UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456");
		// Only the session id is replaced, so the user is otherwise valid and the server refuses
		// the upload.
		u.setSessionid("expired");
		HeadUploadActivity a = start(HeadUploadActivity.class, new Intent().putExtra("userInfo", u));
		a.findViewById(R.id.headupload_submit_btn).performClick();
		// With no picture, submitting stops at a toast and opens no dialog.
		assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		pick(a, 20);
		a.findViewById(R.id.headupload_submit_btn).performClick();
		waitFor("the answer", () -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// After a failed upload the screen stays open and the submit button is enabled again, so
		// the user can retry.
		assertTrue(a.findViewById(R.id.headupload_submit_btn).isEnabled());
	}
}
