/*
 * Tests the user centre started with a logged-in user. It shows the name and phone and loads the
 * avatar. It opens the profile with the same user, and also the change-password screen. Logging
 * out finishes it and clears both the application user and the saved userInfo string, so a new
 * home screen shows the logged-out label.
 */
package activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import activity.AppApplication;
import activity.MainActivity;
import bo.UserManager;
import model.UserInfo;
import support.AppTest;
import util.FileUtil;

/** The user centre, opened from the home screen's avatar. */
public class UserTest extends AppTest {

	@Test
	public void showsUserOpensEntriesAndLogsOut() {
		Context c = RuntimeEnvironment.getApplication();
		UserInfo u = UserManager.getManage(c).login("13900000001", "123456");
		UserActivity a = start(UserActivity.class, new Intent(c, UserActivity.class).putExtra("userInfo", u));
		assertEquals("林晓", ((TextView) a.findViewById(R.id.user_name)).getText().toString());
		assertEquals("13900000001", ((TextView) a.findViewById(R.id.user_phone)).getText().toString());
		ImageView icon = a.findViewById(R.id.user_icon);
		// The avatar loads asynchronously, so the test polls until the drawable's width becomes
		// 48.
		waitFor("the avatar (48 px, the placeholder has 96)", () -> icon.getDrawable().getIntrinsicWidth() == 48);

		a.findViewById(R.id.user_info_btn).performClick();
		Intent next = nextStarted(a);
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		// The profile intent carries the same user as a serializable extra.
		assertEquals("林晓", ((UserInfo) next.getSerializableExtra("userInfo")).getName());
		a.findViewById(R.id.user_resetpwd_btn).performClick();
		assertEquals(ResetPwdActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		a.findViewById(R.id.user_logout_btn).performClick();
		assertTrue(a.isFinishing());
		assertNull(AppApplication.getApp().getUserInfo());
		// Logout also removes the copy saved under the userInfo key, and the home screen started
		// next shows no user.
		assertNull(FileUtil.loadString("userInfo", c));
		MainActivity main = start(MainActivity.class, new Intent(c, MainActivity.class));
		assertEquals("未登入", ((TextView) main.findViewById(R.id.main_user_name)).getText().toString());
	}
}
