/*
 * Drives the login screen through its two text fields and its login button. open starts a fresh
 * screen, and login fills both fields and taps; other user tests use both helpers. A right
 * password finishes with result 100 and stores the user in the application, and a brand-new
 * UserManager can still find that user. Empty fields or a wrong password leave the screen open and
 * show errors on the fields.
 */
package activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import activity.AppApplication;
import bo.UserManager;
import support.AppTest;

/** Login from the home screen's 未登入 avatar. */
public class LoginTest extends AppTest {

	static LoginActivity open() {
		return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
	}

	static void login(LoginActivity a, String name, String pwd) {
		((EditText) a.findViewById(R.id.login_edit_username)).setText(name);
		((EditText) a.findViewById(R.id.login_edit_pwd)).setText(pwd);
		a.findViewById(R.id.login_login_btn).performClick();
	}

	@Test
	public void rightPasswordStoresUserAndReturns100() {
		LoginActivity a = open();
		login(a, "13900000001", "123456");
		waitFor("the login", a::isFinishing);
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals("登入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("林晓", AppApplication.getApp().getUserInfo().getName());
		// Clears both the app's user and the UserManager singleton, so getManage builds a new
		// manager. The username checked below must then come from what the login left outside
		// those two objects.
		AppApplication.getApp().setUserInfo(null);
		UserManager.userManager = null;
		assertEquals("13900000001", UserManager.getManage(a).getUserInfo().getUsername());

		// A second screen checks that the register and reset buttons start their own activities.
		a = open();
		a.findViewById(R.id.login_registerbtn).performClick();
		assertEquals(RegistActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		a.findViewById(R.id.login_resetpwd_btn).performClick();
		assertEquals(FindpwdActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void emptyOrWrongInputShowsErrors() {
		LoginActivity a = open();
		EditText name = a.findViewById(R.id.login_edit_username), pwd = a.findViewById(R.id.login_edit_pwd);
		// A lone space in the name counts as empty, just like the empty password.
		login(a, " ", "");
		assertEquals("帐号不能为空", name.getError().toString());
		assertEquals("密码不能为空", pwd.getError().toString());
		assertTrue(a.findViewById(R.id.login_login_btn).isEnabled());
		// An empty password alone still fails the check and leaves the button usable.
		login(a, "13900000001", "");
		assertTrue(a.findViewById(R.id.login_login_btn).isEnabled());

		login(a, "13900000001", "654321");
		// A wrong password goes to the server, so the test waits for the failure toast before both
		// fields show the shared account/password error.
		waitFor("the answer", () -> "登入失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("帐号/密码错误", name.getError().toString());
		assertEquals("帐号/密码错误", pwd.getError().toString());
		assertNull(AppApplication.getApp().getUserInfo());
		assertFalse(a.isFinishing());
	}
}
