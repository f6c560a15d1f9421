package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import model.UserInfo;

import option.ImgLoaderOptions;

import util.BASE64;

/**
 * 上传头像：从相册或相机取图，上传成功后返回200
 */
public class HeadUploadActivity extends BaseActivity {
	private static final String TEMP_PHOTO_FILE = "mytemphead.jpg";

	private static final int CHOOSE_PICTURE = 1; // 相册
	private static final int CAMERA_PICTURE = 3; // 相机(拍照)
	private static final int CROP_PICTURE = 6; // 裁剪

	private static final int UPLOAD_DONE = 4;

	private Activity activity;
	private UserInfo userInfo;
	private UserInfo uploadResult;
	private ImageView imageView;
	private Button uploadSubmit;
	private AlertDialog loadingDialog;
	private ExecutorService threadPool;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private File tempImgFile; // 暂时存放的图片文件
	private Uri tempImgUri;
	private Boolean hasUploadFile = false;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_DONE:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				uploadSubmit.setEnabled(true);
				if (uploadResult != null && uploadResult.getResultCode() == 0) {
					Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
					setResult(200);
					finish();
				} else {
					String resultMsg = uploadResult != null ? uploadResult.getResultMsg() : null;
					if (resultMsg == null || resultMsg.length() == 0) {
						resultMsg = "头像上传失败";
					}
					Toast.makeText(getApplicationContext(), resultMsg, Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.headupload);
		setNeedBackGesture(true);
		activity = this;
		threadPool = AppApplication.getApp().getThreadPool();
		((TextView) findViewById(R.id.page_head_title)).setText("上传头像");

		imageView = (ImageView) findViewById(R.id.headupload_image);
		uploadSubmit = (Button) findViewById(R.id.headupload_submit_btn);

		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (userInfo == null) {
			userInfo = AppApplication.getApp().getUserInfo();
		}

		tempImgFile = getTempFile(TEMP_PHOTO_FILE);
		tempImgUri = Uri.fromFile(tempImgFile);

		initHead();
	}

	/**
	 * 显示当前头像
	 */
	private void initHead() {
		if (userInfo == null) {
			return;
		}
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
		Intent open_pic = new Intent(Intent.ACTION_PICK, null);
		open_pic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		open_pic.putExtra("crop", "true");
		open_pic.putExtra("aspectX", 1);
		open_pic.putExtra("aspectY", 1);
		open_pic.putExtra("scale", true);
		open_pic.putExtra("return-data", false);
		open_pic.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
		open_pic.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		open_pic.putExtra("noFaceDetection", true);
		clearTempFile();
		try {
			startActivityForResult(open_pic, CHOOSE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "无法打开相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 拍照
	 * @param v
	 */
	public void pickCamera(View v) {
		Intent open_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		open_camera.putExtra(MediaStore.EXTRA_OUTPUT, tempImgUri);
		clearTempFile();
		try {
			startActivityForResult(open_camera, CAMERA_PICTURE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(), "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			if (requestCode == CROP_PICTURE) {
				// 放弃裁剪时使用原图
				showPicture();
			}
			return;
		}
		switch (requestCode) {
		case CHOOSE_PICTURE:
			// 相册没有按EXTRA_OUTPUT裁剪保存时，把选中的图片复制到临时文件
			if (tempImgFile.length() == 0 && data != null && data.getData() != null) {
				copyUriToFile(data.getData(), tempImgFile);
			}
			showPicture();
			break;
		case CAMERA_PICTURE:
			if (tempImgFile.length() == 0 || !cropImageUri(tempImgUri, 300, 300, CROP_PICTURE)) {
				showPicture();
			}
			break;
		case CROP_PICTURE:
			showPicture();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示临时文件中的图片
	 */
	private void showPicture() {
		hasUploadFile = tempImgFile.exists() && tempImgFile.length() > 0;
		if (!hasUploadFile) {
			Toast.makeText(getApplicationContext(), "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bitmap = decodeFileAsBitmap(tempImgFile, 600);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 取图前清空临时文件，之后据其是否有内容判断图片是否已写入
	 */
	private void clearTempFile() {
		hasUploadFile = false;
		try {
			new FileOutputStream(tempImgFile).close();
		} catch (IOException e) {
		}
	}

	private boolean cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		if (intent.resolveActivity(getPackageManager()) == null) {
			return false;
		}
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * 上传头像
	 * @param v
	 */
	public void upload(View v) {
		if (userInfo == null) {
			Toast.makeText(getApplicationContext(), "请先登入", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!hasUploadFile) {
			Toast.makeText(getApplicationContext(), "请先选择图片", Toast.LENGTH_SHORT).show();
			return;
		}
		uploadSubmit.setEnabled(false);
		initLoadingDialog();

		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, File> files = new HashMap<String, File>();
		String sex = userInfo.getSex();
		if (!"男".equals(sex) && !"女".equals(sex)) {
			sex = "";
		}
		params.put("act", "info");
		params.put("token", userInfo.getToken());
		params.put("sessionid", userInfo.getSessionid());
		params.put("truename", BASE64.encode(notNull(userInfo.getName()).trim()));
		params.put("gender", BASE64.encode(sex));
		params.put("phone", notNull(userInfo.getPhone()).trim());
		params.put("age", notNull(userInfo.getAge()).trim());
		params.put("email", notNull(userInfo.getEmail()).trim());
		params.put("avatar", "");
		files.put("avatarfile", tempImgFile);

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				UserManager um = UserManager.getManage(activity.getBaseContext());
				uploadResult = um.setUserInfo(params, files);
				Message msg = handler.obtainMessage();
				msg.what = UPLOAD_DONE;
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	private void initLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(activity).create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
	}

	private File getTempFile(String fileName) {
		File f;
		if (isSDCARDMounted()) {
			f = new File(Environment.getExternalStorageDirectory(), fileName);
		} else {
			// 没有SD卡时放在应用缓存目录（相册可用，相机可能无法写入）
			f = new File(getCacheDir(), fileName);
		}
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		return f;
	}

	private boolean isSDCARDMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private void copyUriToFile(Uri uri, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 按尺寸缩小解码，避免大图占用过多内存
	 */
	private Bitmap decodeFileAsBitmap(File file, int maxSize) {
		if (file == null || !file.exists() || file.length() == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}

	/**
	 * 返回
	 * @param v
	 */
	public void goBack(View v) {
		onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
