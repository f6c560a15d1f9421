/*
 * Handles account actions: login, register, password change and reset, profile updates, logout and
 * SMS verification codes. Each server action sends a GET or multipart POST through netUtil and
 * parses the reply into a UserInfo. On result code 0, the action stores that UserInfo in
 * AppApplication and writes the raw reply to the userInfo file, which getUserInfo later reads back
 * without any network call. Login, register and reset also ask the main-thread handler to register
 * the username as the push alias with JPushInterface. One instance is shared, and it keeps the
 * first context passed to getManage.
 */
package bo;

import activity.AppApplication;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.io.File;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

import json.UserInfoJson;

import model.UserInfo;

import util.FileUtil;
import util.MCrypt;
import util.netUtil;

public class UserManager {

	private Context context;
	private String TAG = "Msg";
	private final int MSG_SET_ALIAS = 100;
	private final int MSG_SET_TAGS = 200;

	private UserManager(Context context) {
		this.context = context;
	}

	public static UserManager userManager = null;
	public static UserInfo userInfo;

	public static UserManager getManage(Context context) {
		if (userManager == null) {
			userManager = new UserManager(context);
		}
		return userManager;
	}

	/**
	 * Routes the call through mHandler, so the push call always runs on the main looper whatever
	 * thread calls login or loginOut.
	 */
	private void setAlias(String alias) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	/**
	 * On success or any other code it only logs. On 6002, which the log text treats as a timeout,
	 * it queues the same alias again after 1000 * 60 = 60000 ms, so retries repeat every minute
	 * until another code comes back.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_ALIAS, alias),
						1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};

	/**
	 * Follows the same retry rule as mAliasCallback, but resends the tag set under MSG_SET_TAGS.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);				
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(MSG_SET_TAGS, tags),
						1000 * 60);
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};
	/**
	 * Bound to the main looper. Each message carries either an alias string or a tag set in obj,
	 * and the other argument to setAliasAndTags is passed as null.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null,
						mAliasCallback);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj,
						mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	public UserInfo login(String name, String pwd) {
		UserInfo userInfo = new UserInfo();
		String encrypted = null;
		String serverUrl = "http://203.0.113.10:8033/m/";
		// If encryption throws, the stack trace is printed and encrypted stays null, so the query
		// carries the text null as the password.
		try {
			MCrypt mcrypt = new MCrypt();
			encrypted = MCrypt.bytesToHex(mcrypt.encrypt(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}

		String path = serverUrl + "u.php?act=login&username=" + name
				+ "&password=" + encrypted;
		String fileName = "userInfo";
		String result = netUtil.HttpGet(path);
		if (result != null)
			userInfo = UserInfoJson.getUserInfo(result);
		// Only result code 0 updates the alias, the app-wide user and the cache; other codes are
		// returned to the caller with nothing stored.
		if (userInfo.getResultCode() == 0) {
			// 设置Alias
			setAlias(userInfo.getUsername());
			
			AppApplication.getApp().setUserInfo(userInfo);
			FileUtil.saveString(result, fileName, context);
		}
		return userInfo;
	}

	public UserInfo getUserInfo() {
		UserInfo userInfo = null;
		String fileName = "userInfo";
		// No network is used here: the profile comes from the userInfo file saved by a successful
		// login, register or update. When loadString gives null, the method returns null and
		// AppApplication is left as it was.
		String result = FileUtil.loadString(fileName, context);
		if (result != null) {
			userInfo = UserInfoJson.getUserInfo(result);
			AppApplication.getApp().setUserInfo(userInfo);
		}
		return userInfo;
	}

	public Boolean loginOut() {
		// Clears the push alias and drops the app-wide user, then reports whether the cached
		// profile file was deleted.
		String fileName = "userInfo";
		// 清除Alias
		setAlias("");
		AppApplication.getApp().setUserInfo(null);
		return FileUtil.delFile(fileName, context);
	}

	public UserInfo setUserInfo(String userid, String sessionid, String token,
			String name, String sex, String phone, String age, String email,
			String img) {
		UserInfo userInfo = new UserInfo();
		String serverUrl = "http://203.0.113.10:8033/m/";
		// Profile fields are URI-encoded so that spaces or non-ASCII text stay inside their
		// parameter; userid, sessionid and token are appended as they are.
		String path = serverUrl + "u.php?act=info&userid=" + userid
				+ "&sessionid=" + sessionid + "&token=" + token + "&name="
				+ Uri.encode(name) + "&sex=" + Uri.encode(sex) + "&phone=" + Uri.encode(phone) + "&age=" + Uri.encode(age)
				+ "&email=" + Uri.encode(email) + "&img=" + Uri.encode(img);
		String fileName = "userInfo";
		String result = netUtil.HttpGet(path);
		if (result != null)
			userInfo = UserInfoJson.getUserInfo(result);
		if (userInfo.getResultCode() == 0) {
			FileUtil.saveString(result, fileName, context);
			AppApplication.getApp().setUserInfo(userInfo);
		}

		return userInfo;
	}

	public UserInfo setUserInfo(Map<String, String> params,
			Map<String, File> files) {
		UserInfo userInfo = new UserInfo();
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "u.php";

		String fileName = "userInfo";
		// Sends params and files as a POST to u.php; an empty reply is treated like no reply.
		String result = netUtil.post(path, params, files);
		if (result != null && result.length() > 0)
			userInfo = UserInfoJson.getUserInfo(result);
		if (userInfo.getResultCode() == 0) {
			AppApplication.getApp().setUserInfo(userInfo);
			FileUtil.saveString(result, fileName, context);
		}
		return userInfo;
	}

	/**
	 * 修改密码
	 */
	public UserInfo setPwd(String token, String sessionid, String pwd) {
		UserInfo userInfo = new UserInfo();
		String encrypted = null;
		try {
			MCrypt mcrypt = new MCrypt();
			encrypted = MCrypt.bytesToHex(mcrypt.encrypt(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "u.php?act=pwd&token=" + token
				+ "&sessionid=" + sessionid + "&pwd=" + encrypted;
		String fileName = "userInfo";
		String result = netUtil.HttpGet(path);
		if (result != null)
			userInfo = UserInfoJson.getUserInfo(result);
		if (userInfo.getResultCode() == 0) {
			AppApplication.getApp().setUserInfo(userInfo);
			FileUtil.saveString(result, fileName, context);
		
		}
		return userInfo;
	}

	// 生成6位随机验证码并通过短信发送，发送成功时返回该验证码，否则返回空串
	public String getVcode(String phone) {
		String vcode = "";
		String code = "";
		SecureRandom random = new SecureRandom();
		// Appends one random digit from 0 to 9 per pass, so the code always has exactly six digits
		// and may start with 0.
		while (code.length() < 6) {
			code += random.nextInt(10);
		}
		String path = "http://sms.example/qt/sendmessage_qzt.jsp?key=YOUR_SMS_KEY&mobile="
				+ phone + "&code=" + code;
		String result = netUtil.HttpGet(path);
		// Success is judged by whether the trimmed reply contains the character 0 anywhere, so
		// both "0" and "10" pass.
		if (result != null && result.trim().indexOf("0") != -1) {
			vcode = code;
		}
		return vcode;
	}

	/**
	 * 注册
	 */
	public UserInfo regist(String phone, String pwd, String referee) {
		UserInfo userInfo = new UserInfo();
		String encrypted = null;
		try {
			MCrypt mcrypt = new MCrypt();
			encrypted = MCrypt.bytesToHex(mcrypt.encrypt(pwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String serverUrl = "http://203.0.113.10:8033/m/";
		// referee is URI-encoded, while phone and the encrypted password are appended as they are;
		// a failed encryption leaves the text null in the query.
		String path = serverUrl + "u.php?act=register&uid=" + phone + "&pwd="
				+ encrypted + "&tjname=" + Uri.encode(referee);
		String fileName = "userInfo";
		String result = netUtil.HttpGet(path);
		if (result != null) {
			userInfo = UserInfoJson.getUserInfo(result);
		}
		if (userInfo.getResultCode() == 0) {
			// 设置Alias
			setAlias(userInfo.getUsername());
			AppApplication.getApp().setUserInfo(userInfo);
			FileUtil.saveString(result, fileName, context);
		}
		return userInfo;
	}

	public UserInfo findPwd(String phone, String pwd) {
		UserInfo userInfo = new UserInfo();
		String encrypted = null;
		String encryptedPhone = null;
		try {
			MCrypt mcrypt = new MCrypt();
			encrypted = MCrypt.bytesToHex(mcrypt.encrypt(pwd));
			// Phone and password go through the same MCrypt instance and are both sent
			// hex-encoded, with the phone sent as the username parameter.
			encryptedPhone = MCrypt.bytesToHex(mcrypt.encrypt(phone));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String serverUrl = "http://203.0.113.10:8033/m/";
		String path = serverUrl + "u.php?act=find&username=" + encryptedPhone
				+ "&pwd=" + encrypted;
		String fileName = "userInfo";
		String result = netUtil.HttpGet(path);
		if (result != null) {
			userInfo = UserInfoJson.getUserInfo(result);
		}
		if (userInfo.getResultCode() == 0) {
			// 设置Alias
			setAlias(userInfo.getUsername());
			AppApplication.getApp().setUserInfo(userInfo);
			FileUtil.saveString(result, fileName, context);
		}
		return userInfo;
	}

}
