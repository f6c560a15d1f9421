/*
 * Registers a new user from a phone number, password, confirmation, verification code and optional
 * referee. Clicking the code button checks the phone, starts a 60-second lock on that button and
 * fetches a code on the shared thread pool. The register button validates every field against that
 * fetched code and then registers on a new thread. Both background jobs store their result in a
 * field (vcode, userInfo) and post a message to the handler, which updates the UI on the main
 * thread.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bo.UserManager;

import com.dalretra.qzt.R;

import java.util.concurrent.ExecutorService;

import model.UserInfo;

import option.MsgType;

import util.CheckUtil;

import view.CustomDialog;

/**
 * @主要功能:用户注册页面
 * 
 */
public class RegistActivity extends BaseActivity {
	private Activity activity;
	EditText etPhone, etPwd, etCheck, etVcode, etReferee;

	Button vcodeBtn, registBtn;
	private TimeCount vcodeBtnTime;

	boolean userNameFlag, pwdFlag;

	UserInfo userInfo;
	private ExecutorService threadPool;

	private AlertDialog loadingDialog;// 加载框
	private CustomDialog toastDialog;

	String referee;
	/**
	 * vcode is the code returned by UserManager.getVcode for vcodePhone, and inputVcode is what
	 * the user typed; the register click compares the two.
	 */
	String phone, pwd, check,vcode,inputVcode, vcodePhone; // vcodePhone: 验证码发往的手机号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		activity = this;
		threadPool = AppApplication.getApp().getThreadPool();
		((TextView) findViewById(R.id.page_head_title)).setText("用户注册");
		initView();

	}

	private void initView() {
		etPhone = (EditText) findViewById(R.id.regist_phone_et);
		etPwd = (EditText) findViewById(R.id.regist_pwd_et);
		etReferee = (EditText) findViewById(R.id.regist_referee_et);
		etCheck = (EditText) findViewById(R.id.regist_check_et);
		etVcode = (EditText) findViewById(R.id.regist_vcode_et);
		vcodeBtn = (Button) findViewById(R.id.regist_getvcode_btn);
		registBtn = (Button) findViewById(R.id.regist_regist_btn);
		initVcodeBtn();
		initRegistBtn();
	}

	/**
	 * 获取验证码
	 */
	private void initVcodeBtn() {
		// A total of 60000 ms with a 1000 ms interval makes the button label count down in whole
		// seconds from 60 until onFinish re-enables it.
		vcodeBtnTime = new TimeCount(60000, 1000);// 构造CountDownTimer对象 ,60秒倒计时
		vcodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phone = etPhone.getText().toString().trim();
				if (CheckUtil.isChinaPhoneNum(phone)) {
					// The countdown starts before the request so the button locks at once; the
					// handler ends it early if the returned code is not six characters.
					vcodeBtnTime.start();
					getVcode(phone);
				} else {
					etPhone.requestFocus();
					etPhone.setError("格式不对");
				}
			}
		});
	}

	/**
	 * 确定注册获取信息
	 */
	private void initRegistBtn() {
		registBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Every field is checked on each click instead of stopping at the first failure,
				// so each bad field shows its own error and the last failing field keeps focus.
				Boolean isPhone = false, isPwd = false, isCheck = false,isVcode = false;
				phone = etPhone.getText().toString().trim();
				if (CheckUtil.isChinaPhoneNum(phone)) {
					isPhone = true;
				} else {
					etPhone.requestFocus();
					etPhone.setError("格式不对");
				}

				pwd = etPwd.getText().toString().trim();
				if (pwd.length() > 5) {
					isPwd = true;
				} else {
					etPwd.requestFocus();
					etPwd.setError("需至少6个字符");
				}

				check = etCheck.getText().toString().trim();
				// The mismatch error appears only when the password itself passed, so a too-short
				// password is not also reported as mismatched.
				if (check.length() > 5 && pwd.equals(check)) {
					isCheck = true;
				} else if (check.length() < 6) {
					etCheck.requestFocus();
					etCheck.setError("需至少6个字符");
				}else if (!pwd.equals(check) && isPwd) {
					etCheck.requestFocus();
					etCheck.setError("密码输入不一致");
				}
				
				inputVcode = etVcode.getText().toString().trim();
				// Passes only for a 6-character input equal to vcode while the phone still equals
				// vcodePhone; changing the phone after fetching gives the wrong-code error.
				if (vcode != null  && inputVcode.length() == 6&& vcode.equals(inputVcode) && phone.equals(vcodePhone)) {
					isVcode = true;
				} else if(vcode  == null){
					etVcode.requestFocus();
					etVcode.setError("请获取验证码");
				} else if(inputVcode.length() == 0){
					etVcode.requestFocus();
					etVcode.setError("请输入验证码");
				} else if (!vcode.equals(inputVcode) || !phone.equals(vcodePhone)) {
					etVcode.requestFocus();
					etVcode.setError("验证码错误");
				}

				
				referee = etReferee.getText().toString().trim();
				if (isPhone && isPwd && isCheck && isVcode) {
					doRegist(phone, pwd,referee);
				}

			}
		});
	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 */
	private void getVcode(final String phone) {
		// Recorded on the calling thread before the request, so the register check knows which
		// number the code belongs to.
		vcodePhone = phone;
		Thread thread = new Thread() { // 开启线程
			public void run() { // 线程方法
				super.run();
				UserManager um = UserManager.getManage(getBaseContext());
				vcode = um.getVcode(phone); // 获取验证码
				Message msg = handler.obtainMessage();
				msg.what = MsgType.REGIST_VCODE;
				handler.sendMessage(msg);
			}
		};
		// The Thread only serves as a Runnable here, because the pool calls its run method;
		// doRegist starts its thread directly instead.
		threadPool.execute(thread);
	}

	/**
	 * 注册
	 * 
	 * @param phone
	 * @param pwd
	 * @param referee
	 */
	private void doRegist(final String phone, final String pwd,final String referee) {
		initLoadingDialog();
		// Stays disabled until the handler gets REGIST_REGIST, so a second request cannot start
		// while one is pending.
		registBtn.setEnabled(false);
		Thread thread = new Thread() { // 开启线程
			public void run() { // 线程方法
				super.run();
				UserManager um = UserManager.getManage(getBaseContext());
				userInfo = um.regist(phone, pwd,referee); // 注册参数
				Message msg = handler.obtainMessage();
				msg.what = MsgType.REGIST_REGIST;
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * 等待框
	 */
	private void initLoadingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		loadingDialog = builder.create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// The layout is set after show(), because showing builds the dialog's own content, which
		// would otherwise replace it.
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
	}

	/**
	 * 提示框
	 * 
	 * @param text
	 *            显示内容
	 */
	private void initTosttDialog(String text) {
		toastDialog = new CustomDialog(this);
		toastDialog.setText(text);
		toastDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {
			public void onClick() {
				// On success userInfo goes back to the caller under the "userInfo" extra. On
				// failure the stored code and input are cleared, so the next register click
				// reports that a code must be fetched again.
				if (userInfo.getResultCode() == 0) {
					Intent intent = new Intent(getApplicationContext(),UserInfoActivity.class);
					intent.putExtra("userInfo", userInfo);
					setResult(MsgType.RESULT_CODE_REGIST, intent);
					finish();
				} else {
					vcode = null;
					etVcode.setText("");
				}
			}
		});
		toastDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
				return;
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgType.REGIST_VCODE:
				// A code whose length is not 6 counts as a failed fetch: cancelling the timer and
				// calling onFinish directly frees the button now instead of after 60 seconds.
				if (vcode.length() != 6) {
					vcodeBtnTime.cancel();
					vcodeBtnTime.onFinish();
				}
				break;
			case MsgType.REGIST_REGIST:
				registBtn.setEnabled(true);
				loadingDialog.dismiss();
				if (userInfo.getResultCode() == 0) {
					initTosttDialog("注册成功,请完善用户信息！");
				} else {
					initTosttDialog("注册失败:" + userInfo.getResultMsg());
				}
				break;

			}
		}
	};

	/**
	 * Drives the code button label: onTick keeps the button unclickable and shows whole seconds
	 * left, for example 42500 ms shows "42秒".
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			vcodeBtn.setText("重新验证");
			vcodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			vcodeBtn.setClickable(false);
			vcodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
