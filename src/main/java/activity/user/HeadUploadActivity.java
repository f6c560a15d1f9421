/*
 * Avatar upload screen. It shows the current avatar and lets the user pick a gallery image or take
 * a photo, copying either one into a single cache file and previewing a downscaled decode. On
 * upload it sends the user's profile fields plus that file on the shared pool. The worker stores
 * the result and sends UPLOAD_DONE. The handler then re-enables the button and, on result code 0,
 * sets RESULT_CODE_UPLOAD_HEAD_IMG and finishes. hasUploadFile gates the upload and only becomes
 * true once a non-empty file has decoded.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bo.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import model.UserInfo;

import option.ImgLoaderOptions;
import option.MsgType;

import util.BASE64;

/**
 * 上传头像：从相册选图或拍照，上传成功后返回200
 */
public class HeadUploadActivity extends BaseActivity {
	private static final int CHOOSE_PICTURE = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int UPLOAD_DONE = 4;

	private UserInfo userInfo;
	/**
	 * Written by the upload worker and read only once UPLOAD_DONE reaches the handler.
	 */
	private UserInfo uploadResult;
	private ImageView imageView;
	private Button uploadSubmit;
	private AlertDialog loadingDialog;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private File tempImgFile; // 选中的图片复制到这里再上传
	/**
	 * Reset at the start of each accepted result, so a later pick that fails clears an earlier
	 * good one.
	 */
	private boolean hasUploadFile = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPLOAD_DONE) {
				loadingDialog.dismiss();
				uploadSubmit.setEnabled(true);
				// Result code 0 means success. On any other code the screen stays open with the
				// button enabled, so the user can retry.
				if (uploadResult.getResultCode() == 0) {
					Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
					setResult(MsgType.RESULT_CODE_UPLOAD_HEAD_IMG);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headupload);
		setNeedBackGesture(true);
		((TextView) findViewById(R.id.page_head_title)).setText("上传头像");

		imageView = (ImageView) findViewById(R.id.headupload_image);
		uploadSubmit = (Button) findViewById(R.id.headupload_submit_btn);
		// The caller must pass the user as the userInfo extra. Its fields are read here and in
		// upload with no null check.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		// Both sources share this one file, so each new pick overwrites the previous image.
		tempImgFile = new File(getCacheDir(), "mytemphead.jpg");

		// 当前头像
		if (userInfo.getImg().length() > 10) {
			imageLoader.displayImage(userInfo.getImg(), imageView, ImgLoaderOptions.getHeadImgOptions());
		} else if (userInfo.getSex().equals("女")) {
			imageView.setImageResource(R.drawable.user_head_f);
		} else {
			imageView.setImageResource(R.drawable.user_head_m);
		}
	}

	/**
	 * 从相册选图
	 * @param v
	 */
	public void pickGallery(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 拍照
	 * @param v
	 */
	public void pickCamera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo into tempImgFile instead of returning a thumbnail. That
		// is why the TAKE_PICTURE branch only checks the file length.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImgFile));
		startActivityForResult(intent, TAKE_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns here before hasUploadFile is touched, so an earlier selection
		// stays ready to upload.
		if (resultCode != RESULT_OK) {
			return;
		}
		hasUploadFile = false;
		if (requestCode == TAKE_PICTURE) {
			hasUploadFile = tempImgFile.length() > 0;
		} else if (requestCode == CHOOSE_PICTURE && data != null && data.getData() != null) {
			try {
				// The picked content URI is copied into the cache file in 8 KB chunks, so the
				// upload can send a plain File whatever the source was.
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(tempImgFile);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.close();
				in.close();
				hasUploadFile = tempImgFile.length() > 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Even a non-empty file must decode. A file that is not an image yields null and clears
		// the flag.
		Bitmap bitmap = hasUploadFile ? decodeFile(tempImgFile, 600) : null;
		if (bitmap == null) {
			hasUploadFile = false;
			Toast.makeText(getApplicationContext(), "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * 按尺寸缩小解码，避免大图占用过多内存
	 */
	private Bitmap decodeFile(File file, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the dimensions. sample doubles while halving once more would
		// still leave a side at or above maxSize. For 2400x1800 and 600: 2400/2 = 1200 gives 2,
		// 2400/4 = 600 gives 4, then 300 and 225 are both below 600, so it decodes at 4 to about
		// 600x450. Unreadable bounds stay negative, so the loop does not run.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		// A fresh Options object drops inJustDecodeBounds, so the second pass returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * 上传头像
	 * @param v
	 */
	public void upload(View v) {
		if (!hasUploadFile) {
			Toast.makeText(getApplicationContext(), "请先选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// The button stays disabled until the handler runs, so a second tap cannot start a
		// parallel upload.
		uploadSubmit.setEnabled(false);
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);

		// Final so that the worker Runnable can capture them.
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, File> files = new HashMap<String, File>();
		params.put("act", "info");
		params.put("token", userInfo.getToken());
		params.put("sessionid", userInfo.getSessionid());
		// Name and gender are Base64-encoded while age and email go as they are. Phone and avatar
		// are sent as empty strings, and the image travels under the file key avatarfile.
		params.put("truename", BASE64.encode(userInfo.getName()));
		params.put("gender", BASE64.encode(userInfo.getSex()));
		params.put("phone", "");
		params.put("age", userInfo.getAge());
		params.put("email", userInfo.getEmail());
		params.put("avatar", "");
		files.put("avatarfile", tempImgFile);

		AppApplication.getApp().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				uploadResult = UserManager.getManage(getBaseContext()).setUserInfo(params, files);
				handler.sendEmptyMessage(UPLOAD_DONE);
			}
		});
	}

	/**
	 * 返回
	 * @param v
	 */
	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
