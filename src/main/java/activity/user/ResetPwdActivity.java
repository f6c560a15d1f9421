/*
 * Changes the password of the user held by the application object. The submit button requires both
 * fields to be non-empty and equal, then sends the new password with that user's token and session
 * id on the shared thread pool. The job replaces userInfo with the reply and posts RESET_PWD to
 * the handler, which re-enables the button, hides the loading dialog and either leaves the page or
 * shows the error. getUserInfo runs in onCreate before any click, because the request reads the
 * token and session id from it.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bo.UserManager;

import com.dalretra.qzt.R;

import java.util.concurrent.ExecutorService;

import model.UserInfo;

import option.MsgType;

/**
 * @主要功能:修改密码类
 * 
 */
public class ResetPwdActivity extends BaseActivity {
	EditText editPwd,editPwdCheck;
	Button submitBtn;
	String pwd,pwdCheck;
	boolean pwdFlag,pwdCheckFlag,equalPwd;
	UserInfo userInfo;//用户信息
	private AlertDialog loadingDialog;// 加载框
	private ExecutorService threadPool;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		threadPool = AppApplication.getApp().getThreadPool();
		((TextView) findViewById(R.id.page_head_title)).setText("修改密码");
		getUserInfo();
		initView();
	}
	
	
	/**
	 * 获取用户对象
	 */
	private void getUserInfo(){
		userInfo = AppApplication.getApp().getUserInfo();
	}
	
	private void initView(){
		editPwd = (EditText) findViewById(R.id.resetpwd_pwd);
		editPwdCheck = (EditText) findViewById(R.id.resetpwd_pwd_check);
		submitBtn = (Button) findViewById(R.id.resetpwd_submit);
		
		submitBtn.setOnClickListener(myClickListener);
		
	}
	
	
	
	/**
	 * 按钮监听器
	 */
	View.OnClickListener myClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			// Both flags are reset on each click so a result from an earlier click cannot carry
			// over.
			pwdFlag = false;
			pwdCheckFlag = false;
			pwd = editPwd.getText().toString().trim();
			pwdCheck = editPwdCheck.getText().toString().trim();
			
			// Only emptiness after trimming is checked; there is no minimum length, unlike
			// registration's 6-character rule.
			if(pwd.length() > 0){
				pwdFlag = true;
			} else {
				editPwd.requestFocus();
				editPwd.setError("不能为空");
			}
			
			if(pwdCheck.length() > 0){
				pwdCheckFlag = true;
			} else {
				editPwdCheck.requestFocus();
				editPwdCheck.setError("不能为空");
			}
			
			if(pwdCheckFlag && pwdFlag){
				if(pwd.equals(pwdCheck)){//判断密码是否一致
					// The button is disabled and the loading dialog shown before the request; only
					// the handler undoes both.
					submitBtn.setEnabled(false);
					initLoadingDialog();//加载
					reSetPwd(pwd);
				} else {
					editPwdCheck.requestFocus();
					editPwdCheck.setError("密码不一致");
				}
			}
			
		}
	};
	
	/**
	 * 重设密码
	 * @param pwd
	 */
	private void reSetPwd(final String pwd){
		Thread thread = new Thread(){  			//开启线程  
	         public void run() {                 //线程方法  
				super.run();
				UserManager um = UserManager.getManage(getBaseContext());
				// userInfo is overwritten by the reply, so the screen then holds the returned
				// object, not the one taken from the application.
				userInfo = um.setPwd(userInfo.getToken(), userInfo.getSessionid(), pwd);
				Message msg = handler.obtainMessage();
				msg.what = MsgType.RESET_PWD;
				handler.sendMessage(msg);
	         }  
	     };  
	     threadPool.execute(thread);
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MsgType.RESET_PWD: 
				submitBtn.setEnabled(true);
				loadingDialog.dismiss();
				// A result code of 0 shows a toast and closes the page through onBackPressed; any
				// other code marks both fields and shows resultMsg in a toast.
				if(userInfo.getResultCode() == 0){
					Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_LONG).show();
					onBackPressed();
				} else {
					editPwdCheck.requestFocus();
					editPwd.setError("修改失败");
					editPwdCheck.setError("修改失败");
					Toast.makeText(getApplicationContext(),userInfo.getResultMsg(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	}; 
	/**
	 * 等待框
	 */
	private void initLoadingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		loadingDialog = builder.create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
	}
}
