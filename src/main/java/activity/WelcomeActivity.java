/*
 * Splash screen that reads the installed versionCode, loads the user, and resets the default
 * channels once per newer version. It then loads channels and update info on a pool thread. The
 * handler acts on the update result: a newer mandatory version downloads at once, an optional one
 * asks first, and otherwise a fade runs before MainActivity opens. Download results return to the
 * same handler through httpUtil under the UPDATE_DOWN codes. The APK is installed only if its
 * package name and signatures match this app. info is shared between the worker, the handler and
 * the dialog.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import bo.ChannelManager;
import bo.UpdataManager;
import bo.UserManager;

import com.dalretra.qzt.R;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;

import model.UpdataInfo;

import option.MsgType;

import util.httpUtil;

public class WelcomeActivity extends Activity {
	private AlphaAnimation start_anima;
	private UpdataInfo info;
	/**
	 * Stays 0 if the package lookup fails. Any update version above 0 then counts as newer, and
	 * initChannel never reinitializes, because a stored 0 is not less than 0.
	 */
	private int localVersion = 0;
	private String TAG = "welcomeActivity";
	private ProgressDialog downProgress;
	private ExecutorService threadPool;
	private httpUtil httpUtil;
	/**
	 * Built by initIntent and used later by redirectTo, so initIntent must run before any path can
	 * reach startMain.
	 */
	Intent intent;
	ImageView welcomeLogo;
	View view;
	Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		welcomeLogo = (ImageView) findViewById(R.id.welcome_logo);
		welcomeLogo.setImageResource(R.drawable.welcome_1);
		threadPool = AppApplication.getApp().getThreadPool();
		// 获取版本号
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		initIntent();
		initUserInfo();
		initChannel();
		updata();

	}

	private void initIntent() {
		intent = new Intent(getApplicationContext(), MainActivity.class);

	}

	private void initUserInfo() {
		UserManager um = UserManager.getManage(this);
		um.getUserInfo();
	}

	private void initChannel() {

		// Holds the last versionCode for which the default channels were created. For example,
		// stored 3 and local 5 runs initDefaultChannel and stores 5; on the next launch 5 < 5 is
		// false, so the reset is skipped.
		String verKey = "INT_VER";
		SharedPreferences sp = getSharedPreferences("SP", Context.MODE_PRIVATE);
		int oldVersion = sp.getInt(verKey, 0);
		if (oldVersion < localVersion) {
			// 初始化默认频道
			ChannelManager cm = ChannelManager.getManage(AppApplication.getApp().getSQLHelper(), this);
			cm.initDefaultChannel();
			// 更新版本号
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(verKey, localVersion);
			editor.commit();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgType.UPDATE_GETINFO_SUCCESS:
				// 版本升级逻辑处理
				if (info.getVersion() > localVersion) {
					// Only the exact string "yes" forces the download; null or any other value
					// shows the optional dialog.
					if (info.getMandatory() != null && info.getMandatory().equals("yes")) {
						downLoadApk();
					} else {
						showUpdataDialog("版本升级");
					}
				} else {
					startMain();
				}
				break;
			case MsgType.UPDATE_GETINFO_FAIL:
				// 没有更新
				startMain();
				break;
			case MsgType.UPDATE_DOWN_SUCCESS:
				// 下载完毕
				File file = (File) msg.obj;
				// The downloaded file goes through the same dismiss-and-retry path as a failed
				// download unless it passes the package and signature check.
				if (!isSignedLikeThisApp(file)) {
					downProgress.dismiss();
					showUpdataDialog("下载失败，是否重试？");
					Toast.makeText(getApplicationContext(), "安装包下载失败", Toast.LENGTH_LONG).show();
					break;
				}
				downProgress.dismiss();
				Toast.makeText(getApplicationContext(), "安装包下载成功", Toast.LENGTH_LONG).show();
				installApk(file); // 自动开始安装
				break;
			case MsgType.UPDATE_DOWN_FAIL:
				// 下载失败
				downProgress.dismiss();
				showUpdataDialog("下载失败，是否重试？");
				Toast.makeText(getApplicationContext(), "安装包下载失败", Toast.LENGTH_LONG).show();
				break;
			}

		};
	};

	/**
	 * Fetches channels and then the update info on the pool thread. info is assigned before the
	 * message is sent, so the handler reads the finished value; a null result sends the fail code
	 * and goes straight to startMain.
	 */
	private void updata() {

		Thread thread = new Thread() {
			public void run() {
				super.run();
				ChannelManager cm = ChannelManager.getManage(AppApplication.getApp().getSQLHelper(), getBaseContext());
				cm.getChannel();
				UpdataManager um = UpdataManager.getManage(getBaseContext());
				info = um.getUpdataInfo();
				Message msg = handler.obtainMessage();
				if (info != null) {
					msg.what = MsgType.UPDATE_GETINFO_SUCCESS;
				} else {
					msg.what = MsgType.UPDATE_GETINFO_FAIL;
				}
				handler.sendMessage(msg);
			}
		};
		threadPool.execute(thread);
	}

	/**
	 * Serves both as the upgrade prompt and as the retry prompt after a failed download, always
	 * showing the update description. OK restarts the download; Cancel continues to the main
	 * screen.
	 */
	protected void showUpdataDialog(String title) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(title);
		builer.setMessage(info.getDescription());
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(TAG, "下载apk,更新");
				downLoadApk();
			}
		});

		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 如果取消下载，则进入主界面
				startMain();

			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();

	}

	/**
	 * A new progress dialog and httpUtil are created on each attempt. httpUtil reports back to the
	 * handler with the File in msg.obj on success, or with the failure code.
	 */
	protected void downLoadApk() {
		downProgress = new ProgressDialog(this);
		downProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downProgress.setMessage("正在下载更新");
		downProgress.show();
		String path = info.getUrl();
		httpUtil = new httpUtil(handler);
		httpUtil.downFile(path, downProgress, MsgType.UPDATE_DOWN_SUCCESS, MsgType.UPDATE_DOWN_FAIL);
	}

	/**
	 * Accepts the file only if the archive parses, names this app's package, and has a signature
	 * array equal element by element, in the same order, to the installed app's. Any lookup
	 * failure returns false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			Signature[] downloaded = archive.signatures;
			// An empty installed array is rejected explicitly, since Arrays.equals of two empty
			// arrays would return true.
			if (installed == null || downloaded == null || installed.length == 0) {
				return false;
			}
			return Arrays.equals(installed, downloaded);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Passes the file URI to the system installer through ACTION_VIEW with the APK MIME type; this
	 * screen is not finished, so it stays behind the installer.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void startMain() {

		// Fades the splash view from 0.3 to full opacity over 1000 ms. Navigation waits in
		// onAnimationEnd, so the switch happens only after the fade completes.
		start_anima = new AlphaAnimation(0.3f, 1.0f);
		start_anima.setDuration(1000);// 设置动画显示时间
		view.startAnimation(start_anima);
		start_anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});

	}

	private void redirectTo() {
		startActivity(intent);
		finish();
		// Called after startActivity and finish so that the slide animations replace the default
		// transition for this switch.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

}
