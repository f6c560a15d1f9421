/*
 * Tests the citizen report screens end to end against the running server. The first test walks
 * submit through its checks in order: login prompt, missing title, missing text and rejected
 * session. It then uploads a captured photo that shows in the report list, sends a text-only
 * report, and checks a failed upload with the server stopped. The second test opens the screen
 * with storage unmounted, then checks that a gallery pick is shown and copied to the capture file,
 * and that a video result without data still uploads as a video report.
 */
package activity.baoliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dalretra.qzt.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import activity.AppApplication;
import activity.user.LoginActivity;
import model.UserInfo;
import support.AppTest;

/** A citizen report, from logged out to the report list that lists it. */
public class CitizenReportTest extends AppTest {

	@Test
	public void reportNeedsLoginTitleTextAndValidSessionThenUploadsPhotoAndListsIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// Mounted storage gives the screen a place for its output file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		baoliaoActivity a = start(baoliaoActivity.class, new Intent(ctx, baoliaoActivity.class));
		View submit = a.findViewById(R.id.baoliao_submit);
		EditText title = a.findViewById(R.id.baoliao_edit_title), text = a.findViewById(R.id.baoliao_edit_desc);

		submit.performClick();
		// Submitting while logged out shows a custom dialog whose yes button opens the login
		// screen.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还未登入，是否现在进行登入？", ((TextView) login.findViewById(R.id.dialog_text)).getText().toString());
		login.findViewById(R.id.dialog_button_yes).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		bo.UserManager.getManage(ctx).login("13900000001", "123456");
		submit.performClick();
		assertEquals("请输入标题", title.getError().toString());
		title.setText("桥下积水");
		submit.performClick();
		assertEquals("请输入内容", text.getError().toString());
		text.setText("大桥下积水很深");

		UserInfo user = AppApplication.getApp().getUserInfo();
		String sid = user.getSessionid();
		// A session id the server rejects produces a toast asking to log in again. The real id is
		// restored before the upload.
		user.setSessionid("expired");
		submit.performClick();
		waitFor("the session toast", () -> "用户登入状态失效，请重新登入！".equals(ShadowToast.getTextOfLatestToast()));
		user.setSessionid(sid);

		a.findViewById(R.id.baoliao_photo_btn_gallery).performClick();
		// The gallery button starts a pick intent carrying an output file URI, and the test writes
		// a 16x16 JPEG there in place of a picker.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream o = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// An empty result intent, so the only picture available is the one written to the output
		// file.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.baoliao_image).getVisibility());
		submit.performClick();

		waitFor("the upload", () -> "您的爆料信息已提交成功，请等待管理员审核！".equals(ShadowToast.getTextOfLatestToast()));
		Intent next = nextStarted(a);
		assertEquals(baoliaoListActivity.class.getName(), next.getComponent().getClassName());
		baoliaoListActivity list = start(baoliaoListActivity.class, next);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.baoliaolist)).getRefreshableView();
		waitFor("the reports", () -> lv.getVisibility() == View.VISIBLE);
		// Position 1 because the refreshable list holds a header at 0. The row must show the new
		// title and an image.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("桥下积水", ((TextView) row.findViewById(R.id.baoliao_item_title)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.baoliao_item_img).getVisibility());
		// The newest report's URL must download from the server.
		assertNotNull(util.netUtil.HttpGet(bo.NewsManager.getManage(ctx).getBaoliao(0, 1).get(0).getUrl()));

		title.setText("又积水了");
		text.setText("还是那座桥");
		submit.performClick();
		// Submit is enabled again once the upload has finished.
		waitFor("a text report", () -> submit.isEnabled());
		// The second report is stored with type text, so the earlier photo is not sent again.
		assertEquals("text", bo.NewsManager.getManage(ctx).getBaoliao(0, 1).get(0).getType());
		// The server is stopped to force the failure toast, and restarted in finally so later
		// tests have it.
		stopServer();
		try {
			title.setText("t");
			text.setText("d");
			submit.performClick();
			waitFor("the failure toast", () -> "上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			startServer();
		}
	}

	@Test
	public void opensWithoutStorageShowsAndUploadsPickedPictureAndVideoWithoutThumbnail() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		baoliaoActivity none = start(baoliaoActivity.class, new Intent(ctx, baoliaoActivity.class));
		none.findViewById(R.id.baoliao_video_btn).performClick();
		// With storage unmounted, a video result with null data must be handled without crashing.
		shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		baoliaoActivity a = start(baoliaoActivity.class, new Intent(ctx, baoliaoActivity.class));
		a.findViewById(R.id.baoliao_photo_btn_gallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		File chosen = new File(ctx.getCacheDir(), "chosen.jpg");
		try (FileOutputStream o = new FileOutputStream(chosen)) {
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// The picked file comes back as the data URI. The screen shows it and copies it to the
		// output path, and both are 32 px wide.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		ImageView shown = a.findViewById(R.id.baoliao_image_view);
		assertEquals(32, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		Uri out = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(32, BitmapFactory.decodeFile(out.getPath()).getWidth());

		a.findViewById(R.id.baoliao_video_btn).performClick();
		// Null result data means no thumbnail, yet submitting still records a video report.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		bo.UserManager.getManage(ctx).login("13900000001", "123456");
		((EditText) a.findViewById(R.id.baoliao_edit_title)).setText("录像");
		((EditText) a.findViewById(R.id.baoliao_edit_desc)).setText("路口");
		a.findViewById(R.id.baoliao_submit).performClick();
		waitFor("the video report", () -> a.findViewById(R.id.baoliao_submit).isEnabled());
		assertEquals("video", bo.NewsManager.getManage(ctx).getBaoliao(0, 1).get(0).getType());
	}
}
