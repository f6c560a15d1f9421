/*
 * Holds the form helpers that the register and find-password tests share, and tests registration.
 * fill writes non-null values into the four fields in a fixed order and clicks one button. code
 * asks for an SMS and waits until the server has a code and the app's thread pool is idle.
 * failedSend breaks the HTTP proxy port for one request. dialogText and waitDialog read the latest
 * visible dialog. After a successful registration, the result goes back to login, which must open
 * the new user's profile.
 */
package activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.ThreadPoolExecutor;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import activity.AppApplication;
import bo.UserManager;
import support.AppTest;

/** Register, opened from the login screen. */
public class RegistTest extends AppTest {

	/** Fills the form (null leaves a field as is) and taps a button. */
	static void fill(Activity a, String phone, String pwd, String check, String code, int button) {
		// Values and ids are parallel arrays: index 0 is the phone, 1 the password, 2 the check, 3
		// the code.
		String[] v = { phone, pwd, check, code };
		int[] ids = { R.id.regist_phone_et, R.id.regist_pwd_et, R.id.regist_check_et, R.id.regist_vcode_et };
		for (int i = 0; i < 4; i++)
			if (v[i] != null)
				((EditText) a.findViewById(ids[i])).setText(v[i]);
		// The click comes after every field is set, so validation sees the whole form.
		a.findViewById(button).performClick();
	}

	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// null means the field shows no error.
		return e == null ? null : e.toString();
	}

	/** Asks for the SMS code and returns it as the phone receives it, once the app has it too. */
	static String code(Activity a, String phone) {
		fill(a, phone, null, null, null, R.id.regist_getvcode_btn);
		// The pool is cast to ThreadPoolExecutor so its active count can show when the app's
		// request task has ended.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AppApplication.getApp().getThreadPool();
		// Both conditions must hold. The server may record the code before the app's task has
		// finished updating the button that is checked next.
		waitFor("the SMS", () -> sms(phone) != null && pool.getActiveCount() == 0);
		Button b = a.findViewById(R.id.regist_getvcode_btn);
		// After a successful send, the button shows digits followed by 秒 and is not clickable.
		assertTrue(b.getText().toString().matches("\\d+秒") && !b.isClickable());
		return sms(phone);
	}

	/** Asks for a code while the SMS gateway can't be reached: the button is free again at once. */
	static void failedSend(Activity a, String phone) {
		// Pointing http.proxyPort at port 1 makes the send fail to connect. The finally block
		// restores the port even if an assertion throws.
		System.setProperty("http.proxyPort", "1");
		try {
			fill(a, phone, null, null, null, R.id.regist_getvcode_btn);
			Button b = a.findViewById(R.id.regist_getvcode_btn);
			waitFor("the failed send", () -> b.getText().toString().equals("重新验证"));
			assertTrue(b.isClickable());
		} finally {
			// The proxy port normally points at the test server, so restoring it keeps later
			// requests working.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		}
	}

	/**
	 * Wraps the checked IOException so the lookup can be used inside waitFor's lambda.
	 */
	static String sms(String phone) {
		try {
			return server.lastSmsCode(phone);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static TextView dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog can still be the latest one, so isShowing is checked too. null means
		// no dialog is visible.
		return d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_text);
	}

	static void waitDialog() {
		waitFor("the dialog", () -> dialogText() != null);
	}

	@Test
	public void registersAndOpensUserInfo() {
		LoginActivity login = LoginTest.open();
		login.findViewById(R.id.login_registerbtn).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		RegistActivity a = start(RegistActivity.class, started.intent);
		String code = code(a, "13812345678");
		fill(a, null, "abcdef", "abcdef", code, R.id.regist_regist_btn);
		waitDialog();
		assertTrue(dialogText().getText().toString().startsWith("注册成功"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		assertTrue(a.isFinishing());

		// The register screen's own result code and intent are passed to login unchanged.
		shadowOf(login).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		Intent next = nextStarted(login);
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		UserInfoActivity info = start(UserInfoActivity.class, next);
		assertEquals("13812345678", ((EditText) info.findViewById(R.id.userinfo_phone)).getText().toString());
		// Result 0 is a good login, which shows the new password was saved.
		assertEquals(0, UserManager.getManage(a).login("13812345678", "abcdef").getResultCode());
	}

	@Test
	public void formChecksAndServerRefusal() {
		RegistActivity a = start(RegistActivity.class, new Intent());
		// Ten digits fail the format check before any SMS is sent, which the next line confirms.
		fill(a, "1390000000", null, null, null, R.id.regist_getvcode_btn);
		assertEquals("格式不对", error(a, R.id.regist_phone_et));
		assertNull(sms("1390000000"));
		// A number starting with 12 also fails the format check, and both five-character passwords
		// fail the length check.
		fill(a, "12900000001", "12345", "12345", "", R.id.regist_regist_btn);
		assertEquals("格式不对", error(a, R.id.regist_phone_et));
		assertEquals("需至少6个字符", error(a, R.id.regist_pwd_et));
		assertEquals("需至少6个字符", error(a, R.id.regist_check_et));
		assertEquals("请获取验证码", error(a, R.id.regist_vcode_et));

		String code = code(a, "13900000001");
		fill(a, "13900000002", "123456", "123456", code, R.id.regist_regist_btn); // the code is 13900000001's
		assertEquals("验证码错误", error(a, R.id.regist_vcode_et));
		fill(a, "13900000001", "123456", "123457", "", R.id.regist_regist_btn);
		assertEquals("密码输入不一致", error(a, R.id.regist_check_et));
		assertEquals("请输入验证码", error(a, R.id.regist_vcode_et));
		fill(a, null, null, "123456", code.equals("000000") ? "111111" : "000000", R.id.regist_regist_btn);
		assertEquals("验证码错误", error(a, R.id.regist_vcode_et));
		assertNull(ShadowDialog.getLatestDialog());

		fill(a, null, null, null, code, R.id.regist_regist_btn);
		waitDialog();
		// The server refuses a number that is already registered.
		assertEquals("注册失败:该手机号已注册", dialogText().getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		assertFalse(a.isFinishing());
		// After the refusal the code field is emptied, so the user has to request a new code.
		assertEquals("", ((EditText) a.findViewById(R.id.regist_vcode_et)).getText().toString());
		failedSend(a, "13900000003");
	}
}
