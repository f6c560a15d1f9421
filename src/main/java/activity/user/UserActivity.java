/*
 * User centre. onCreate takes the user from the intent extra or from the application's logged-in
 * user, and finishes when neither exists. onResume calls initUserInfo, which prefers the
 * application's current user so that edits made elsewhere show on return, then fills the avatar,
 * name and phone. The buttons open the profile and password screens, or log out through
 * UserManager and close.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bo.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import model.UserInfo;

import option.ImgLoaderOptions;

/**
 * 用户中心：头像、姓名、手机，个人资料、修改密码、退出登入
 */
public class UserActivity extends BaseActivity {
	private Activity activity;
	private UserInfo userInfo;
	private ImageView user_header;
	private TextView user_name;
	private TextView user_phone;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		setNeedBackGesture(true);
		activity = this;
		((TextView) findViewById(R.id.page_head_title)).setText("用户中心");

		user_header = (ImageView) findViewById(R.id.user_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);

		// The extra comes first. The application's user is only a fallback here, though
		// initUserInfo later prefers it.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
		if (userInfo == null) {
			userInfo = AppApplication.getApp().getUserInfo();
		}
		if (userInfo == null) {
			// 未登入，没有可显示的用户
			finish();
		}
	}

	/**
	 * 显示用户信息，头像、姓名、手机
	 */
	private void initUserInfo() {
		// 资料修改后全局用户已更新，优先使用
		UserInfo current = AppApplication.getApp().getUserInfo();
		// A null application user keeps whatever onCreate resolved instead of clearing it.
		if (current != null) {
			userInfo = current;
		}
		if (userInfo == null) {
			return;
		}
		user_name.setText(userInfo.getName());
		// Same rule as the home screen: an image value longer than 10 characters loads remotely,
		// and a shorter one selects a built-in avatar by sex.
		if (userInfo.getImg().length() > 10) {
			imageLoader.displayImage(userInfo.getImg(), user_header, ImgLoaderOptions.getHeadImgOptions());
		} else {
			if (userInfo.getSex().equals("女")) {
				user_header.setImageResource(R.drawable.user_head_f);
			} else {
				user_header.setImageResource(R.drawable.user_head_m);
			}
		}
		String phone = userInfo.getPhone();
		if (phone == null || phone.length() == 0) {
			// 以手机号注册，用户名即手机号
			phone = userInfo.getUsername();
		}
		user_phone.setText(phone);
	}

	/**
	 * 进入个人资料界面
	 * @param view
	 */
	public void toUserInfo(View view) {
		Intent intent = new Intent(activity, UserInfoActivity.class);
		// Passes the resolved user, which after onResume may be the application's current copy
		// rather than the original extra.
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 进入修改密码界面
	 * @param view
	 */
	public void toResetPwd(View view) {
		Intent intent = new Intent(activity, ResetPwdActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * 退出登入，关闭界面
	 * @param view
	 */
	public void logout(View view) {
		// The home screen rereads the logged-in user in its onResume, so its header reflects
		// whatever loginOut leaves in the application.
		UserManager.getManage(this).loginOut();
		Toast.makeText(getApplicationContext(), "已退出登入", Toast.LENGTH_SHORT).show();
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 返回
	 * @param view
	 */
	public void goBack(View view) {
		onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从个人资料界面返回时刷新
		initUserInfo();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Logout and back both leave with this reverse slide pair.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
