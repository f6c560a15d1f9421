/*
 * Resets a forgotten password in two steps through UserManager. The code button checks the phone,
 * starts a 60-second countdown and fetches a verification code on the shared thread pool. The
 * reset button validates phone, password, confirmation and typed code, then sends the new password
 * on a new thread. Both threads write their result into a field (vcode or userInfo) and post a
 * message to handler, which reads that field on the main thread. A successful reset returns
 * RESULT_CODE_FINDPWD to the caller.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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

import view.CustomDialog;

/**
 * 找回密码：手机号 新密码 二次密码
 * 
 * 验证码
 * 
 * 
 */
public class FindpwdActivity extends BaseActivity {
	private ExecutorService threadPool;
	EditText etPhone, etPwd, etCheck, etVcode;
	Button vcodeBtn, registBtn;
	/**
	 * vcode stays null until the first code request returns. vcodePhone is set when the request
	 * starts, so the reset check can reject a code if the phone field was edited afterwards.
	 */
	String phone, pwd, check, vcode,inputVcode, vcodePhone; // vcodePhone: 验证码发往的手机号
	boolean pwdFlag;

	UserInfo userInfo;
	private CustomDialog toastDialog;
	private AlertDialog loadingDialog;
	boolean userNameFlag;

	private TimeCount vcodeBtnTime; // 重新获取验证码设置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);

		threadPool = AppApplication.getApp().getThreadPool();
		((TextView) findViewById(R.id.page_head_title)).setText("忘记密码");

		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		etPhone = (EditText) findViewById(R.id.regist_phone_et);
		etPwd = (EditText) findViewById(R.id.regist_pwd_et);
		etCheck = (EditText) findViewById(R.id.regist_check_et);
		etVcode = (EditText) findViewById(R.id.regist_vcode_et);

		vcodeBtn = (Button) findViewById(R.id.regist_getvcode_btn);
		registBtn = (Button) findViewById(R.id.regist_regist_btn);

		initVcodeBtn();
		initRegistBtn();
	}

	/**
	 * 获取验证事件
	 */
	private void initVcodeBtn() {

		// The countdown runs 60000 ms in 1000 ms steps. The button is unclickable while it ticks
		// and is relabelled for a new request when it ends.
		vcodeBtnTime = new TimeCount(60000, 1000);
		vcodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				phone = etPhone.getText().toString().trim();

				// Only a valid phone number starts the countdown and the request; otherwise the
				// field is marked and nothing is sent.
				if (util.CheckUtil.isChinaPhoneNum(phone)) {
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
	 * 重置密码事件
	 */
	private void initRegistBtn() {
		registBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Every field is checked on each tap rather than stopping at the first failure, so
				// all errors show at once. The reset runs only if all four flags are true.
				Boolean isPhone = false, isPwd = false, isCheck = false, isVcode = false;
				phone = etPhone.getText().toString().trim();
				if (!util.CheckUtil.isChinaPhoneNum(phone)) {

					etPhone.requestFocus();
					etPhone.setError("格式不对");
				} else {
					isPhone = true;
				}

				pwd = etPwd.getText().toString().trim();
				// More than 5 means at least 6 characters after trimming: "abc123" passes and
				// "abc12" fails.
				if (pwd.length() > 5) {
					isPwd = true;
				} else {
					etPwd.requestFocus();
					etPwd.setError("需至少6个字符");
				}
				check = etCheck.getText().toString().trim();
				// The branch order decides the message: a short confirmation reports its length
				// first. A mismatch is reported only when the password itself was valid, so a
				// short password shows its error on the password field alone.
				if (check.length() > 5&&pwd.equals(check)) {
					isCheck = true;
				} else if(check.length() < 6){
					etCheck.requestFocus();
					etCheck.setError("需至少6个字符");
				}else if(!pwd.equals(check)&&isPwd){
					etCheck.requestFocus();
					etCheck.setError("密码输入不一致");
				}
				
				inputVcode = etVcode.getText().toString().trim();
				// The typed code must be exactly 6 characters, equal the server's code and belong
				// to the current phone. For example, if a code is requested for one number and the
				// field is then changed to another, the last branch reports a wrong code.
				if (vcode!=null&&inputVcode.length() == 6&&vcode.equals(inputVcode)&&phone.equals(vcodePhone)) {
					isVcode = true;
				} else if(vcode==null){
					etVcode.requestFocus();
					etVcode.setError("请获取验证码");
				}else if(inputVcode.length()==0){
					etVcode.requestFocus();
					etVcode.setError("请输入验证码");
				}else if(!vcode.equals(inputVcode)||!phone.equals(vcodePhone)){
					etVcode.requestFocus();
					etVcode.setError("验证码错误");
				}

				if (isPhone && isPwd & isCheck && isVcode) {
					doFindPwd(phone, pwd);
				}
			}
		});
	}

	/**
	 * 获取验证
	 * 
	 * @param phone
	 */
	private void getVcode(final String phone) {
		vcodePhone = phone;

		Thread myThread = new Thread() {
			public void run() {
				super.run();
				UserManager um = UserManager.getManage(getBaseContext());
				// This runs on a pool thread; execute only uses the Thread as a Runnable. Message
				// 1 hands the result to the main thread.
				vcode = um.getVcode(phone);

				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};

		ExecutorService fixedThreadPool = threadPool;
		fixedThreadPool.execute(myThread);
	}

	/**
	 * 找回密码
	 * 
	 * @param phone
	 * @param pwd
	 */
	private void doFindPwd(final String phone, final String pwd) {
		// The blocking dialog and the disabled button stop a second reset from starting; handler
		// case 2 undoes both.
		initLoadingDialog();
		registBtn.setEnabled(false);

		Thread myThread = new Thread() {
			public void run() {
				super.run();
				UserManager um = UserManager.getManage(getBaseContext());
				userInfo = um.findPwd(phone, pwd);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		};
		myThread.start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A code whose length is not 6 counts as a failed request. The countdown is
				// cancelled and onFinish is called directly, so the button can be used again at
				// once.
				if (vcode.length() != 6) {
					vcodeBtnTime.cancel();
					vcodeBtnTime.onFinish();

				}
				break;
			case 2:
				loadingDialog.dismiss();
				registBtn.setEnabled(true);
				// Result code 0 means success; any other code shows the server's message.
				if (userInfo.getResultCode() == 0) {// 成功
					initTosttDialog("密码重置成功");
				} else {

					initTosttDialog("密码重置失败:" + userInfo.getResultMsg());
				}
				break;
			}
		}
	};

	/**
	 * 定时倒计时
	 * 
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			vcodeBtn.setText("重新验证");
			vcodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			vcodeBtn.setClickable(false);
			// Integer division drops the fraction, so 4500 ms left shows "4秒".
			vcodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 加载 进度条 Dialog
	 */
	private void initLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();

		// Outside touches cannot close this dialog; handler case 2 dismisses it.
		loadingDialog.getWindow()
				.setContentView(R.layout.dialog_loading);
	}

	// 提示
	private void initTosttDialog(String text) {
		toastDialog = new CustomDialog(this);
		toastDialog.setText(text);
		toastDialog.setYseBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
				// Only after a successful reset does confirming return RESULT_CODE_FINDPWD and
				// leave the screen.
				if (userInfo.getResultCode() == 0) {
					setResult(MsgType.RESULT_CODE_FINDPWD);
					onBackPressed();
				}
			}
		});
		toastDialog.setNoBtnListen(new CustomDialog.DialogBtnListener() {
			@Override
			public void onClick() {
			}
		});

	}
}
