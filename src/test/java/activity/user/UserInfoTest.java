/*
 * Tests the profile screen, started with a UserInfo extra. Fields start read-only, the edit button
 * enables them, and submit sends the changes and makes them read-only again. A fresh login shows
 * what was saved. A user without an age must keep the unset label, and an expired session must
 * fail while leaving submit usable. open and text are also used by HeadUploadTest.
 */
package activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bo.UserManager;
import model.UserInfo;
import support.AppTest;

/** The profile, opened from the user centre. */
public class UserInfoTest extends AppTest {

	static UserInfoActivity open(UserInfo u) {
		Context c = RuntimeEnvironment.getApplication();
		// The user is passed as the userInfo extra.
		return start(UserInfoActivity.class, new Intent(c, UserInfoActivity.class).putExtra("userInfo", u));
	}

	static String text(UserInfoActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editsAndSubmitsProfile() {
		UserInfoActivity a = open(UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456"));
		// The four values are joined with | so a single assertion shows all of them if it fails.
		assertEquals("林晓|28|linxiao@example.com|13900000001", text(a, R.id.userinfo_name) + "|" + text(a, R.id.userinfo_age)
				+ "|" + text(a, R.id.userinfo_email) + "|" + text(a, R.id.userinfo_phone));
		assertTrue(((RadioButton) a.findViewById(R.id.userinfo_sex_f)).isChecked());
		EditText name = a.findViewById(R.id.userinfo_name);
		// Fields stay disabled until edit mode is entered.
		assertFalse(name.isEnabled());

		a.findViewById(R.id.userinfo_header_editbtn).performClick();
		assertTrue(name.isEnabled() && a.findViewById(R.id.userinfo_age).isEnabled());
		name.setText("林小晓");
		((EditText) a.findViewById(R.id.userinfo_age)).setText("30");
		((EditText) a.findViewById(R.id.userinfo_email)).setText("lxx@example.com");
		// Clicking the male radio switches away from the female value checked above.
		a.findViewById(R.id.userinfo_sex_m).performClick();
		a.findViewById(R.id.userinfo_submit_btn).performClick();
		// Submitting is asynchronous, so the test waits for any toast and then checks its text.
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
		// The header name must update along with the name field, and the fields go back to
		// read-only.
		assertEquals("林小晓|林小晓|30|lxx@example.com", text(a, R.id.userinfo_header_name) + "|" + text(a, R.id.userinfo_name)
				+ "|" + text(a, R.id.userinfo_age) + "|" + text(a, R.id.userinfo_email));
		assertTrue(((RadioButton) a.findViewById(R.id.userinfo_sex_m)).isChecked());
		assertFalse(name.isEnabled());

		UserInfo kept = UserManager.getManage(a).login("13900000001", "123456");
		// A fresh login returns the saved profile, including the changed sex.
		assertEquals("林小晓|男|30|lxx@example.com", kept.getName() + "|" + kept.getSex() + "|" + kept.getAge() + "|" + kept.getEmail());
	}

	@Test
	public void unsetAgeIsNotSentAsAge() {
		// regist with an empty third argument gives a user whose profile shows age as unset.
		UserInfoActivity a = open(UserManager.getManage(RuntimeEnvironment.getApplication()).regist("13811112222", "abcdef", ""));
		assertEquals("未设置", text(a, R.id.userinfo_age));
		a.findViewById(R.id.userinfo_header_editbtn).performClick();
		((EditText) a.findViewById(R.id.userinfo_name)).setText("新用户");
		a.findViewById(R.id.userinfo_submit_btn).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("信息修改成功", ShadowToast.getTextOfLatestToast());
		// The unset label is not sent as an age, so after saving the age is still shown as unset.
		assertEquals("新用户|未设置", text(a, R.id.userinfo_name) + "|" + text(a, R.id.userinfo_age));
	}

	@Test
	public void expiredSessionFails() {
		UserInfo u = UserManager.getManage(RuntimeEnvironment.getApplication()).login("13900000001", "123456");
		// Overwrites the session id on the UserInfo passed to the screen, so the server refuses
		// the submit.
		u.setSessionid("expired");
		UserInfoActivity a = open(u);
		a.findViewById(R.id.userinfo_header_editbtn).performClick();
		a.findViewById(R.id.userinfo_submit_btn).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("信息修改失败", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.userinfo_submit_btn).isEnabled());
	}
}
