/*
 * Exercises the find-password screen with helpers from RegistTest, since it uses the register
 * form's field ids. The first test resets a password, confirms the success dialog and hands result
 * code 300 back to the login screen, which finishes too. After that the old password fails with
 * result code 2. The second test walks the client-side checks in order, then the server's refusal
 * of an unregistered number, then a send that cannot reach the network.
 */
package activity.user;

import static activity.user.RegistTest.code;
import static activity.user.RegistTest.dialogText;
import static activity.user.RegistTest.error;
import static activity.user.RegistTest.failedSend;
import static activity.user.RegistTest.fill;
import static activity.user.RegistTest.waitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import bo.UserManager;
import support.AppTest;

/** Find password, opened from the login screen. */
public class FindpwdTest extends AppTest {

	@Test
	public void setsNewPassword() {
		LoginActivity login = LoginTest.open();
		login.findViewById(R.id.login_resetpwd_btn).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		FindpwdActivity a = start(FindpwdActivity.class, started.intent);
		String code = code(a, "13900000001");
		// null keeps the phone number that code already typed into the form.
		fill(a, null, "654321", "654321", code, R.id.regist_regist_btn);
		waitDialog();
		assertEquals("密码重置成功", dialogText().getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		assertTrue(a.isFinishing());
		assertEquals(300, shadowOf(a).getResultCode());
		// Robolectric does not deliver results between activities by itself, so the 300 is handed
		// to the login screen by hand. Receiving it must make login finish as well.
		shadowOf(login).receiveResult(started.intent, 300, null);
		assertTrue(login.isFinishing());

		UserManager um = UserManager.getManage(a);
		assertEquals(2, um.login("13900000001", "123456").getResultCode());
		assertEquals("林晓", um.login("13900000001", "654321").getName());
	}

	@Test
	public void formChecksAndUnknownPhone() {
		FindpwdActivity a = start(FindpwdActivity.class, new Intent());
		// The phone number starts with 2, so the get-code button rejects its format. The
		// five-character passwords are only checked when submit is pressed next.
		fill(a, "23900000001", "12345", "12345", "", R.id.regist_getvcode_btn);
		assertEquals("格式不对", error(a, R.id.regist_phone_et));
		a.findViewById(R.id.regist_regist_btn).performClick();
		assertEquals("需至少6个字符", error(a, R.id.regist_pwd_et));
		assertEquals("需至少6个字符", error(a, R.id.regist_check_et));
		assertEquals("请获取验证码", error(a, R.id.regist_vcode_et));

		String code = code(a, "13700000009");
		fill(a, "13900000001", "123456", "123456", code, R.id.regist_regist_btn); // the code is 13700000009's
		assertEquals("验证码错误", error(a, R.id.regist_vcode_et));
		// The code field is empty again, but a code has now been requested, so the error changes
		// from asking to get a code to asking to enter it.
		fill(a, "13700000009", "123456", "123457", "", R.id.regist_regist_btn);
		assertEquals("密码输入不一致", error(a, R.id.regist_check_et));
		assertEquals("请输入验证码", error(a, R.id.regist_vcode_et));
		// Picks a six-digit value sure to differ from the real code: 111111 if the code happens to
		// be 000000, otherwise 000000.
		fill(a, null, null, "123456", code.equals("000000") ? "111111" : "000000", R.id.regist_regist_btn);
		assertEquals("验证码错误", error(a, R.id.regist_vcode_et));
		// Every failure so far was caught on the form, without any dialog opening.
		assertNull(ShadowDialog.getLatestDialog());

		// The fields still hold 13700000009 and the matching 123456 passwords from earlier fills.
		// Only the code changes, so the request reaches the server.
		fill(a, null, null, null, code, R.id.regist_regist_btn);
		waitDialog();
		assertEquals("密码重置失败:该手机号未注册", dialogText().getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		assertFalse(a.isFinishing());
		// A last request, made while the network is broken, must free the button again.
		failedSend(a, "13700000008");
	}
}
