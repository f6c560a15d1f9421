/*
 * Lets a logged-in user submit a report with a title, body text and optionally one photo or short
 * video, then posts it to a server. Button taps in clickListner launch gallery, camera, crop or
 * video-capture activities, and each one writes into fixed files in external storage.
 * onActivityResult then sets the shared type, tempFile and preview bitmap from whichever result
 * came back. On submit, initUpload checks login, title and body, builds form fields and files
 * according to type, and doUpload posts them on the application thread pool. The worker stores
 * uploadResult and messages handler, which on the main thread reacts to the result code.
 */
package activity.baoliao;

import activity.AppApplication;
import activity.BaseActivity;
import activity.user.LoginActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretra.qzt.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import json.ResultJson;

import model.Result;
import model.UserInfo;

import util.BASE64;
import util.netUtil;

import view.CustomDialog;

public class baoliaoActivity extends BaseActivity {
	/**
	 * These names are placed in the external storage root by getTempFile, so every pick or capture
	 * overwrites the same three files and only one attachment of each kind exists at a time.
	 */
	private static final String TEMP_PHOTO_FILE = "mytemp.jpg";
	private static final String TEMP_VIEO_IMG_FILE = "mytempvideo.jpg";
	private static final String TEMP_VIEO_FILE = "mytemp.mp4";

	private static final int CHOOSE_PICTURE = 1; // 表示调用相册
	private static final int CHOOSE_VIDEO = 2; // 表示调用截取视频
	private static final int CAMERA_PICTURE = 3; // 表示调用相机(拍照)

	/**
	 * Request code for the crop step that follows a camera capture; its result is handled like a
	 * finished photo.
	 */
	private static final int CROP_PICTURE = 6; // 裁剪

	private static final int UPLOAD_SUCCESS = 4; // 上传成功
	private static final int UPLOAD_FAIL = 5; // 上传失败

	private Uri tempImgUri;
	private Uri tempVideoUri;

	/**
	 * Points to tempImgFile or tempVideoFile depending on the last media result, and is sent as
	 * the main attachment only when type is "photo" or "video".
	 */
	private File tempFile; // 待上传的文件
	private File tempImgFile; // 暂时存放的图片文件
	private File tempVideoFile; // 暂时存放的视频文件
	private File tempVideoImgFile; // 暂时存放的视频缩略图文件

	private Bitmap bitmap; // 生成的图片

	private Activity activity;
	private Button imageBtn;
	private ImageView imageView;
	private View imageArea;
	private EditText editDesc;
	private EditText editTitle;
	private Button uploadSubmit;

	private String title;
	private String desc;
	/**
	 * Sets both the "type" form field and which files initUpload attaches: "text" sends none,
	 * "photo" sends tempFile, and "video" sends tempFile plus tempVideoImgFile.
	 */
	private String type="text";

	/**
	 * Written by the upload worker thread before it posts to handler, and read in handleMessage
	 * afterwards.
	 */
	private Result uploadResult;

	private UserInfo userInfo;

	private Boolean hasUploadFile = false;
	private AlertDialog loadingDialog;

	private ExecutorService threadPool;

	/**
	 * Runs on the main thread. doUpload always sends UPLOAD_SUCCESS, even when the request fails,
	 * so the outcome is decided here from uploadResult's code: 0 clears the form and opens the
	 * list, 1 asks the user to log in again, and anything else reports a failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_SUCCESS:
				loadingDialog.dismiss();
				uploadSubmit.setEnabled(true);
				if (uploadResult.getResultCode() == 0) {
					Toast.makeText(getApplicationContext(), "您的爆料信息已提交成功，请等待管理员审核！",
							Toast.LENGTH_LONG).show();
					// Resetting type to "text" along with hiding the preview means the next submit
					// carries no attachment unless new media is chosen.
					imageArea.setVisibility(View.GONE);
					type = "text";
					editDesc.setText("");
					editTitle.setText("");
					Intent intent = new Intent(activity,
							baoliaoListActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				} else if (uploadResult.getResultCode() == 1) {
					Toast.makeText(getApplicationContext(), "用户登入状态失效，请重新登入！",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "上传失败，请重试",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.baoliao);
		super.setNeedBackGesture(true);
		activity = this;
		threadPool = AppApplication.getApp().getThreadPool();
		TextView title = (TextView) findViewById(R.id.page_head_title);
		title.setText("市民爆料");
		tempImgFile = getTempFile(TEMP_PHOTO_FILE);
		tempVideoFile = getTempFile(TEMP_VIEO_FILE);
		tempVideoImgFile = getTempFile(TEMP_VIEO_IMG_FILE);
		// The URIs stay null when external storage is not mounted, and onActivityResult checks
		// them, so media results are ignored in that case.
		if (tempImgFile != null && tempVideoFile != null) {
			tempImgUri = Uri.fromFile(tempImgFile);
			tempVideoUri = Uri.fromFile(tempVideoFile);
		}
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, which leaves the previous type, file and preview as they
		// were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURE:
				if (tempImgUri != null) {
					hasUploadFile = true;
					type = "photo";
					tempFile = tempImgFile;
					imageArea.setVisibility(View.VISIBLE);
					// The picker may return the chosen item's URI instead of writing to
					// EXTRA_OUTPUT. In that case the image is decoded from that URI and re-encoded
					// as JPEG into tempImgFile, so the upload always reads the same file.
					Uri picked = data != null ? data.getData() : null;
					bitmap = decodeUriAsBitmap(picked != null ? picked : tempImgUri);
					if (picked != null && bitmap != null) {
						try {
							FileOutputStream out = new FileOutputStream(tempImgFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					imageView.setImageBitmap(bitmap);
				}
				break;
			case CHOOSE_VIDEO:
				if (tempVideoUri != null) {
					hasUploadFile = true;
					type = "video";
					tempFile = tempVideoFile;
					// The thumbnail is saved to tempVideoImgFile because a video submit attaches
					// it as the title picture.
					bitmap = createVideoThumbnail(tempVideoFile.getPath());
					if (bitmap != null)
						saveBitmap(bitmap);
					imageArea.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
				}
				break;
			case CAMERA_PICTURE:
				// A camera shot is not used directly; it goes through the crop activity, which
				// writes over the same file, and only the CROP_PICTURE result marks a photo as
				// ready.
				cropImageUri(tempImgUri, 480, 800, CROP_PICTURE);
				break;
			case CROP_PICTURE:
				if (tempImgUri != null) {
					hasUploadFile = true;
					type = "photo";
					tempFile = tempImgFile;
					imageArea.setVisibility(View.VISIBLE);
					bitmap = decodeUriAsBitmap(tempImgUri);
					imageView.setImageBitmap(bitmap);
				}
				break;
			}
		}
	}

	private void initView() {
		imageArea = findViewById(R.id.baoliao_image);
		imageBtn = (Button) findViewById(R.id.baoliao_image_btn);
		imageView = (ImageView) findViewById(R.id.baoliao_image_view);
		editDesc = (EditText) findViewById(R.id.baoliao_edit_desc);
		editTitle = (EditText) findViewById(R.id.baoliao_edit_title);
		uploadSubmit = (Button) findViewById(R.id.baoliao_submit);

	}

	/**
	 * Dispatches taps by view id; the media buttons only launch other activities, and their
	 * results arrive later in onActivityResult.
	 */
	public void clickListner(View v) {
		switch (v.getId()) {
		case R.id.baoliao_video_btn:
			Intent open_video_camera = new Intent(
					MediaStore.ACTION_VIDEO_CAPTURE);
			// Quality 0 and a 10 second limit are passed as extras to the capture app, and its
			// output goes to tempVideoUri, which the CHOOSE_VIDEO branch then reads.
			open_video_camera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			open_video_camera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
			open_video_camera.putExtra(MediaStore.EXTRA_OUTPUT, tempVideoUri);
			startActivityForResult(open_video_camera, CHOOSE_VIDEO);

			break;
		case R.id.baoliao_photo_btn_gallery:
			// The old preview is hidden before launching, so nothing is shown until a new result
			// arrives.
			hasUploadFile = false;
			imageArea.setVisibility(View.GONE);
			Intent open_pic = new Intent(Intent.ACTION_GET_CONTENT, null);
			open_pic.setType("image/*");
			open_pic.putExtra("crop", "true");
			open_pic.putExtra("scale", true);
			open_pic.putExtra("return-data", false);
			open_pic.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
			open_pic.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			open_pic.putExtra("noFaceDetection", false);
			startActivityForResult(open_pic, CHOOSE_PICTURE);
			break;
		case R.id.baoliao_photo_btn_camera:
			hasUploadFile = false;
			imageArea.setVisibility(View.GONE);
			Intent open_camera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			open_camera.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
			startActivityForResult(open_camera, CAMERA_PICTURE);
			break;
		case R.id.baoliao_image_btn:
			// Removing the attachment only resets type; tempFile is left in place but is not sent
			// while type is "text".
			type="text";
			imageArea.setVisibility(View.GONE);
			break;
		case R.id.baoliao_submit:
			initUpload();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks the system crop activity to read the image at uri and write the cropped JPEG back to
	 * the same uri. It returns no bitmap in the intent, so the result is read from the file.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Checks run in the order login, title, body. The first one that fails stops the submit and
	 * shows its single error, and all three must pass before any request is built.
	 */
	private void initUpload() {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, File> files = new HashMap<String, File>();
		Boolean isLogin = isLogin();
		if (!isLogin) {
			initLoginDialog();
		} else {
			Boolean isTitle = isTitle();
			if (!isTitle) {
				editTitle.requestFocus();
				editTitle.setError("请输入标题");
			} else {
				Boolean isDesc = isDesc();
				if (!isDesc) {
					editDesc.requestFocus();
					editDesc.setError("请输入内容");
				} else {
					params.put("act", "add");
					params.put("token", userInfo.getToken());
					params.put("sessionid", userInfo.getSessionid());
					params.put("type", type);
					// filepass is the current time in whole seconds; for example 1234567890123 ms
					// becomes "1234567890".
					params.put("filepass", (System.currentTimeMillis() / 1000)
							+ "");
					// The trimmed title and body stored by isTitle and isDesc are BASE64-encoded,
					// so those checks must run before this point.
					params.put("title", BASE64.encode(this.title));
					params.put("say", BASE64.encode(this.desc));
					if (type.equals("video")) {
						files.put("filefile", tempFile);
						files.put("titlepicfile", tempVideoImgFile);
						doUpload("http://203.0.113.10:8033/m/info/index.php", files, params);
					} else if (type.equals("photo")) {
						files.put("filefile", tempFile);
						doUpload("http://203.0.113.10:8033/m/info/index.php", files, params);
					} else {
						doUpload("http://203.0.113.10:8033/m/info/index.php", files, params);
					}
				}
			}
		}
	}

	/**
	 * Caches the application's UserInfo in userInfo the first time one is found; once it is
	 * cached, later calls return true without asking the application again.
	 */
	private Boolean isLogin() {
		Boolean login = false;
		if (userInfo == null) {
			userInfo = AppApplication.getApp().getUserInfo();
			if (userInfo != null) {
				login = true;
			} else {
				login = false;
			}
		} else {
			login = true;
		}
		return login;
	}

	private Boolean isTitle() {
		// Stores the trimmed title for initUpload, so input made only of whitespace counts as
		// empty.
		this.title = editTitle.getText().toString().trim();
		Boolean has = false;
		if (title.length() > 0) {
			has = true;
		} else {
			has = false;
		}
		return has;
	}

	private Boolean isDesc() {
		this.desc = editDesc.getText().toString().trim();
		Boolean has = false;
		if (desc.length() > 0) {
			has = true;
		} else {
			has = false;
		}
		return has;
	}

	/**
	 * The loading dialog is shown and the submit button disabled before the work is queued;
	 * handler undoes both when the result message arrives.
	 */
	private void doUpload(final String path, final Map<String, File> files,
			final Map<String, String> params) {
		initLoadingDialog();
		uploadSubmit.setEnabled(false);
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String result = netUtil.post(path, params, files);
				// A null response becomes a new Result, so handleMessage always has an object to
				// read, and its code then decides which toast appears.
				uploadResult = result != null ? ResultJson.getResult(result) : new Result();
				Message msg = handler.obtainMessage();
				msg.what = UPLOAD_SUCCESS;
				handler.sendMessage(msg);
			};
		};
		threadPool.execute(thread);
	}

	private void saveBitmap(Bitmap bm) {
		FileOutputStream out;
		try {
			out = new FileOutputStream(tempVideoImgFile);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the file if missing,
	 * ignores any failure, and returns the File either way.
	 */
	private File getTempFile(String fileName) {
		File f = null;
		if (isSDCARDMounted()) {
			f = new File(Environment.getExternalStorageDirectory(), fileName);
			try {
				f.createNewFile();
			} catch (IOException e) {

			}
		}
		return f;
	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	/**
	 * Returns null when the stream cannot be opened; decodeStream also yields null for data that
	 * is not an image.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Takes one frame from the recorded video for use as the preview and title picture; any
	 * failure, including a missing duration, yields null.
	 */
	private Bitmap createVideoThumbnail(String filePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Duration metadata is in milliseconds and getFrameAtTime takes microseconds, hence
			// the factor of 1000. For a 10000 ms clip, tt is 10000000 and the frame is requested
			// at 31 * 10000000 / 160 = 1937500 µs, about 1.94 s in.
			long tt = Long.parseLong(time) * 1000;
			Log.i("TAG", "time = " + tt);
			bitmap = retriever.getFrameAtTime(31 * tt / 160);
		} catch (IllegalArgumentException ex) {
		} catch (RuntimeException ex) {
		} finally {
			try {
				// Release runs in finally, so the retriever is freed on every path, and its own
				// exceptions are swallowed.
				retriever.release();
			} catch (Exception ex) {
			}
		}
		return bitmap;
	}

	/**
	 * The yes button opens LoginActivity with the forward slide animation; the no button does
	 * nothing.
	 */
	private void initLoginDialog() {
		CustomDialog loginDialog = new CustomDialog(activity);
		loginDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {

			public void onClick() {
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		loginDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {

			public void onClick() {

			}
		});
	}

	private void initTosttDialog(String text) {
		CustomDialog toastDialog = new CustomDialog(activity);
		toastDialog.setText(text);
		toastDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {

			// The yes button leads to login only when the last upload result code was 1, which
			// marks an expired session.
			public void onClick() {
				if (uploadResult.getResultCode() == 1) {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		toastDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {

			public void onClick() {

			}
		});
	}

	/**
	 * The dialog cannot be closed by touching outside it, and the custom loading layout is set on
	 * its window after show().
	 */
	private void initLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(activity).create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		Window window = loadingDialog.getWindow();
		window.setContentView(R.layout.dialog_loading);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the slide animation used when this screen opens other screens.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
