/*
 * Signs a user in through UserManager.login on the shared thread pool, and opens the registration
 * and password-recovery screens for a result. The login listener validates the input, disables the
 * button and shows the progress bar. The background thread stores the reply in userInfo and posts
 * LOGIN_LOGIN to handler, which re-enables the button. On success it saves the user in
 * AppApplication and finishes; on failure it marks the fields. onActivityResult turns a finished
 * registration into a jump to UserInfoActivity, and a finished recovery into leaving this screen.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bo.UserManager;

import com.dalretra.qzt.R;

import java.util.concurrent.ExecutorService;

import model.UserInfo;

import option.MsgType;

/**
 * 登陆
 * 
 * 
 */
public class LoginActivity extends BaseActivity  {

	private ExecutorService threadPool;
	EditText editUserName, editPwd;
	Button loginBtn, registBtn, findpwdBtn;
	ProgressBar progressBar;
	String userName, pwd;
	boolean pwdFlag, userNameFlag;
	UserInfo userInfo;

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {

			// The flags are reset on every tap so an earlier result cannot carry over. Only
			// emptiness after trimming is checked, so "  " counts as empty.
			userNameFlag = false;
			pwdFlag = false;

			userName = editUserName.getText().toString().trim();
			pwd = editPwd.getText().toString().trim();

			if (userName.length() > 0) {
				userNameFlag = true;
			} else {
				editUserName.requestFocus();
				editUserName.setError("帐号不能为空");
			}

			if (pwd.length() > 0) {
				pwdFlag = true;
			} else {
				editPwd.requestFocus();
				editPwd.setError("密码不能为空");
			}

			// The button stays disabled until the handler gets the reply, so a second login cannot
			// start in between.
			if (userNameFlag && pwdFlag) {
				 loginBtn.setEnabled(false);
				 progressBar.setVisibility(View.VISIBLE);
				 dologin(userName, pwd);
			}

		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgType.LOGIN_LOGIN:
				progressBar.setVisibility(View.GONE);
				loginBtn.setEnabled(true);
				if (userInfo.getResultCode() == 0) {// 成功
					// The user is stored app-wide before finishing, so it stays reachable through
					// AppApplication after this screen closes.
					AppApplication.getApp().setUserInfo(userInfo); 
					setResult(MsgType.RESULT_CODE_LOGIN);		
					finish();       					
					Toast.makeText(getApplicationContext(),"登入成功",Toast.LENGTH_LONG).show();
				}else{
					editUserName.setError("密码不能为空");
					editUserName.setError("帐号/密码错误");
					editPwd.setError("帐号/密码错误");		
					
					Toast.makeText(getApplicationContext(),"登入失败",Toast.LENGTH_LONG).show();
				}
				
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		threadPool = AppApplication.getApp().getThreadPool();
		((TextView) findViewById(R.id.page_head_title)).setText("登入");

		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 
		// A completed registration sends the new user back in the "userInfo" extra. It is passed
		// on to UserInfoActivity, and this screen finishes so that going back skips the login
		// form.
		if(resultCode==MsgType.RESULT_CODE_REGIST){
			Intent intent = new Intent(getApplicationContext(), UserInfoActivity.class);
			userInfo = (UserInfo) data.getSerializableExtra("userInfo");
			intent.putExtra("userInfo", userInfo);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);		
		} else if(resultCode==MsgType.RESULT_CODE_FINDPWD){ 
				onBackPressed();
		 }
	}

	private void initView() {
		editUserName = (EditText) findViewById(R.id.login_edit_username);
		editPwd = (EditText) findViewById(R.id.login_edit_pwd);
		loginBtn = (Button) findViewById(R.id.login_login_btn);
		registBtn = (Button) findViewById(R.id.login_registerbtn);
		findpwdBtn = (Button) findViewById(R.id.login_resetpwd_btn);

		progressBar = (ProgressBar) findViewById(R.id.login_progressbar);

		loginBtn.setOnClickListener(myClickListener);

		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						RegistActivity.class);
				// The screen is started for a result so that onActivityResult receives
				// RESULT_CODE_REGIST.
				startActivityForResult(intent, MsgType.REQUEST_CODE_REGIST);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

		findpwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						FindpwdActivity.class);
				startActivityForResult(intent,MsgType.REQUEST_CODE_FINDPWD);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});

	}

	private void dologin(final String name, final String pwd) {
		Thread myThread = new Thread() {
			public void run() {
				super.run();
				UserManager um = UserManager.getManage(getBaseContext());
				// userInfo is written here on a pool thread and read in handler on the main
				// thread. The message sent after the write orders the two.
				userInfo = um.login(name,pwd);
				
				Message msg = handler.obtainMessage();
				msg.what = MsgType.LOGIN_LOGIN;
				handler.sendMessage(msg);
			}
		};
		ExecutorService fixedThreadPool = threadPool;
		fixedThreadPool.execute(myThread);
	}

}
