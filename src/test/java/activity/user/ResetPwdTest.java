/*
 * Tests the change-password screen for a logged-in user. open logs in through UserManager before
 * starting the screen, submit fills both fields and taps, and error reads a field's error. A
 * matching new password finishes the screen with a toast and changes which password logs in. Empty
 * or differing fields are caught on the screen, with no dialog, and the screen stays open.
 */
package activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bo.UserManager;
import support.AppTest;

/** Change password, opened from the user centre. */
public class ResetPwdTest extends AppTest {

	static ResetPwdActivity open() {
		Context c = RuntimeEnvironment.getApplication();
		// Logs in first, so the screen starts with a current user and session.
		UserManager.getManage(c).login("13900000001", "123456");
		return start(ResetPwdActivity.class, new Intent(c, ResetPwdActivity.class));
	}

	static void submit(ResetPwdActivity a, String pwd, String check) {
		((EditText) a.findViewById(R.id.resetpwd_pwd)).setText(pwd);
		((EditText) a.findViewById(R.id.resetpwd_pwd_check)).setText(check);
		a.findViewById(R.id.resetpwd_submit).performClick();
	}

	static String error(ResetPwdActivity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void setsNewPassword() {
		ResetPwdActivity a = open();
		submit(a, "abc123", "abc123");
		waitFor("the answer", a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		UserManager um = UserManager.getManage(a);
		// Result 2 is a wrong password and 0 a good login, so only the new password works now.
		assertEquals(2, um.login("13900000001", "123456").getResultCode());
		assertEquals(0, um.login("13900000001", "abc123").getResultCode());
	}

	@Test
	public void emptyOrDifferingFieldsShowErrors() {
		ResetPwdActivity a = open();
		// A single space counts as empty, the same as "".
		submit(a, "", " ");
		assertEquals("不能为空", error(a, R.id.resetpwd_pwd));
		assertEquals("不能为空", error(a, R.id.resetpwd_pwd_check));
		submit(a, "abc123", "abc124");
		// With both fields filled, only the check field gets the mismatch error.
		assertEquals("密码不一致", error(a, R.id.resetpwd_pwd_check));
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(a.findViewById(R.id.resetpwd_submit).isEnabled());
		assertFalse(a.isFinishing());
	}
}
