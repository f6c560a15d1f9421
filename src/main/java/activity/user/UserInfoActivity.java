/*
 * Shows the stored user's profile and switches it between a read-only view and an edit mode,
 * sending edits to the server off the main thread. onCreate takes the user from the application
 * object, binds the views and then calls initUserInfo, which fills every field and always ends by
 * locking the form. The edit toggle unlocks the form, and unchecking it locks it again by
 * re-rendering. Submit runs setUserInfo on the shared thread pool, which reports back to the main
 * thread through the handler. The upload button opens a separate screen, and onActivityResult
 * reloads the user when that screen returns.
 */
package activity.user;

import activity.AppApplication;
import activity.BaseActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import bo.UserManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalretra.qzt.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import model.UserInfo;

import option.ImgLoaderOptions;
import option.MsgType;

import util.BASE64;

public class UserInfoActivity extends BaseActivity {
	private Button SubmitBtn, uploadBtn;
	private ToggleButton headEditBtn;
	private RadioGroup rgSex;
	private RadioButton rbMale, rbFemale;
	private ImageView headIcon, headSex;
	private TextView headName;
	private View headInfo;
	private EditText etName, etAge, etEmail, etPhone;
	private UserInfo userInfo;
	private AlertDialog loadingDialog;
	private ExecutorService threadPool;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Runs on the main thread and receives the outcome posted by the background job in
	 * setUserInfo. Both cases re-enable the submit button and close the dialog opened by
	 * initLoadingDialog.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case MsgType.USERINFO_SET_SUCCESS:
				SubmitBtn.setEnabled(true);
				loadingDialog.dismiss();
				// Unchecking the toggle re-renders through its listener only when the state
				// actually changes, so initUserInfo is also called directly to refresh the view
				// either way.
				headEditBtn.setChecked(false);
				initUserInfo();
				Toast.makeText(getApplicationContext(), "信息修改成功", Toast.LENGTH_SHORT).show();
				break;
			case MsgType.USERINFO_SET_FAIL:
				SubmitBtn.setEnabled(true);
				loadingDialog.dismiss();
				Toast.makeText(getApplicationContext(), "信息修改失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo);
		
		// Submissions run on the application's shared pool rather than on threads started by this
		// screen.
		threadPool = AppApplication.getApp().getThreadPool();
		TextView heaTextView = (TextView)findViewById(R.id.page_head_title);
		heaTextView.setText("用户信息");
		
		// initData must run before initUserInfo, which reads userInfo, and initView must run
		// before any step that uses the bound view fields.
		initData();
		initView();
		initUserInfo();
		initEditBtn();
		initSubmitBtn();
		initUpload();
	}
	
	private void initData() {
		userInfo = AppApplication.getApp().getUserInfo();
	}
	
	private void initView() {
		headIcon = (ImageView)findViewById(R.id.userinfo_header_icon);
		headInfo = findViewById(R.id.userinfo_header_info);
		headSex = (ImageView)findViewById(R.id.userinfo_header_sex);
		headName = (TextView)findViewById(R.id.userinfo_header_name);
		etName = (EditText)findViewById(R.id.userinfo_name);
		etAge = (EditText)findViewById(R.id.userinfo_age);
		etEmail = (EditText)findViewById(R.id.userinfo_email);
		etPhone = (EditText)findViewById(R.id.userinfo_phone);
		rgSex = (RadioGroup)findViewById(R.id.userinfo_sex);
		rbMale = (RadioButton)findViewById(R.id.userinfo_sex_m);
		rbFemale = (RadioButton)findViewById(R.id.userinfo_sex_f);
		
		headEditBtn = (ToggleButton)findViewById(R.id.userinfo_header_editbtn);
		SubmitBtn = (Button)findViewById(R.id.userinfo_submit_btn);
		uploadBtn = (Button)findViewById(R.id.userinfo_header_upload);
	}
	
	private void initEditBtn() {
		headEditBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The phone field is never enabled here, because it shows the username and stays
				// read-only.
				if (isChecked) {
					etName.setEnabled(true);
					etAge.setEnabled(true);
					etEmail.setEnabled(true);
					rgSex.setEnabled(true);
					rbMale.setEnabled(true);
					rbFemale.setEnabled(true);
					SubmitBtn.setVisibility(View.VISIBLE);
					headInfo.setVisibility(View.GONE);
					uploadBtn.setVisibility(View.VISIBLE);
				}
				else {
					// Leaving edit mode discards unsent edits by refilling every field from
					// userInfo.
					initUserInfo();
				}
				
			}
		});
	}
	
	private void initUpload() {
		uploadBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getApplicationContext(), HeadUploadActivity.class);
				intent.putExtra("userInfo", userInfo);
				// The upload button is visible only in edit mode, so the toggle is checked
				// whenever this screen returns.
				startActivityForResult(intent, MsgType.REQUEST_CODE_UPLOAD_HEAD_IMG);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must match; any other return leaves the form
		// unchanged.
		if (requestCode==MsgType.REQUEST_CODE_UPLOAD_HEAD_IMG && resultCode==MsgType.RESULT_CODE_UPLOAD_HEAD_IMG) {
			userInfo = AppApplication.getApp().getUserInfo();
			// Unchecking fires the toggle listener, which re-renders the form from the freshly
			// reloaded userInfo.
			headEditBtn.setChecked(false);
		}
	}
	
	private void initUserInfo() {
		etName.setText(userInfo.getName());
		// An image value longer than 10 characters is loaded as a remote image. An empty or short
		// value falls back to a bundled head image chosen by sex, with the male image as the
		// default.
		if (userInfo.getImg().length()>10) {
			imageLoader.displayImage(userInfo.getImg(), headIcon, ImgLoaderOptions.getHeadImgOptions());
		}
		else {
			if ("女".equals(userInfo.getSex())) {
				headIcon.setImageResource(R.drawable.user_head_f);
			}
			else {
				headIcon.setImageResource(R.drawable.user_head_m);
			}
		}
		
		if (userInfo.getAge()!=null && userInfo.getAge().length()>0) {
			etAge.setText(userInfo.getAge()+"");
		}
		else {
			// This placeholder text is turned back into an empty age in setUserInfo.
			etAge.setText("未设置");
		}
		etEmail.setText(userInfo.getEmail());
		etPhone.setText(userInfo.getUsername());
		
		// Clears the sex radio buttons first, so a user whose sex is neither value shows no
		// selection instead of a leftover one.
		rgSex.clearCheck();
		if (userInfo.getSex()!=null && userInfo.getSex().equals("男")) {
			rbMale.setChecked(true);
			headSex.setImageResource(R.drawable.user_sex_m);
		}
		else if (userInfo.getSex()!=null && userInfo.getSex().equals("女")) {
			rbFemale.setChecked(true);
			headSex.setImageResource(R.drawable.user_sex_f);
		}
		headName.setText(userInfo.getName());
		
		// Every render ends in read-only mode, which is why calling initUserInfo also serves as
		// leaving edit mode.
		etName.setEnabled(false);
		etAge.setEnabled(false);
		etEmail.setEnabled(false);
		etPhone.setEnabled(false);
		rgSex.setEnabled(false);
		rbMale.setEnabled(false);
		rbFemale.setEnabled(false);
		SubmitBtn.setVisibility(View.GONE);
		headInfo.setVisibility(View.VISIBLE);
		uploadBtn.setVisibility(View.GONE);
	}
	
	private void initSubmitBtn() {
		SubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Stays disabled until the handler gets a success or failure message, which blocks
				// repeat submissions while one is running.
				SubmitBtn.setEnabled(false);
				initLoadingDialog();
				setUserInfo();
			}
		});
	}
	
	private void initLoadingDialog() {
		loadingDialog = new AlertDialog.Builder(this).create();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		// The custom loading layout is set after show() so that it replaces the dialog's default
		// content.
		loadingDialog.getWindow().setContentView(R.layout.dialog_loading);
	}
	
	private void setUserInfo() {
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				// If neither radio button is checked, the gender is sent as the encoding of an
				// empty string.
				String sex="";
				if (rbMale.isChecked()) {
					sex="男";
				}
				else if (rbFemale.isChecked()) {
					sex="女";
				}
				
				Map<String, String> params = new HashMap<String, String>();
				Map<String, File> files = new HashMap<String, File>();
				params.put("act", "info");
				params.put("token", userInfo.getToken());
				params.put("sessionid", userInfo.getSessionid());
				// Only the name and the gender are BASE64-encoded; the age and email are sent as
				// plain trimmed text, and the phone and avatar are always empty.
				params.put("truename", BASE64.encode(etName.getText().toString().trim()));
				params.put("gender", BASE64.encode(sex));
				params.put("phone", "");
				params.put("age", etAge.getText().toString().trim().equals("未设置") ? "" : etAge.getText().toString().trim());
				params.put("email", etEmail.getText().toString().trim());
				params.put("avatar","");
				
				UserManager um = UserManager.getManage(getBaseContext());
				UserInfo uf = um.setUserInfo(params, files); 
				
				Message msg = handler.obtainMessage();
				
				// A result code of 0 counts as success. The returned UserInfo then replaces the
				// field, so the handler's re-render shows what the server returned.
				if (uf.getResultCode()==0) {
					userInfo = uf;
					msg.what = MsgType.USERINFO_SET_SUCCESS;
				}
				else {
					msg.what = MsgType.USERINFO_SET_FAIL;
				}
				
				handler.sendMessage(msg);
			}
		};
		// The Thread is only used as a Runnable by the pool, so it is never started as its own
		// thread.
		threadPool.execute(thread);
	}
}
