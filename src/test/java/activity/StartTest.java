/*
 * Runs the app from the manifest's launcher intent through the welcome screen to the home screen.
 * It first logs in once so a login is saved on disk, then clears the app's user and the
 * UserManager field so the welcome screen has only the saved data to restore from. It then checks
 * the channel table and the weather and user name on the home screen.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalretra.qzt.R;

import org.junit.Test;

import support.AppTest;
import util.FileUtil;

/** The app started from the manifest's launcher, until the home screen shows. */
public class StartTest extends AppTest {

	@Test
	public void launcherRestoresLoginWritesChannelsAndOpensHome() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// a login saved by an earlier run: the server's reply to the seeded user's login
		String saved = bo.UserManager.getManage(context).login("13900000001", "123456") == null ? null
				: FileUtil.loadString("userInfo", context);
		AppApplication.getApp().setUserInfo(null);
		// Cleared together with the app's user so the restored login can come only from what was
		// saved.
		bo.UserManager.userManager = null;

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Starts whatever class the manifest names as launcher, then asserts that it is
		// WelcomeActivity.
		Activity welcome = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		assertTrue(welcome instanceof WelcomeActivity);
		assertEquals("林晓", AppApplication.getApp().getUserInfo().getName());
		assertTrue(saved.contains("sessionid"));

		Intent[] next = new Intent[1];
		// A one-element array lets the lambda keep the intent it finds.
		waitFor("the home screen", () -> (next[0] = nextStarted(welcome)) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// the first run wrote the channels, then the server's list replaced them
		Cursor c = AppApplication.getApp().getSQLHelper().getReadableDatabase()
				.rawQuery("select name from channel order by orderId", null);
		assertEquals(5, c.getCount());
		c.moveToFirst();
		assertEquals("头条", c.getString(0));
		c.close();

		// Starts the home screen from the very intent the welcome screen sent.
		MainActivity main = start(MainActivity.class, next[0]);
		TextView temp = main.findViewById(R.id.weather_temp1);
		waitFor("the weather", () -> temp.getText().length() > 0);
		assertEquals("31°", temp.getText().toString());
		assertEquals("林晓", ((TextView) main.findViewById(R.id.main_user_name)).getText().toString());
		System.out.println("Home screen: weather " + temp.getText() + ", user "
				+ ((TextView) main.findViewById(R.id.main_user_name)).getText());
	}
}
