/*
 * Toggles the push switch and starts a fresh settings screen after each click. This proves that
 * the label a new screen shows follows JPush's stopped flag, first turning push off and then back
 * on.
 */
package activity.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.dalretra.qzt.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;
import view.SwitchButton;

/** The settings screen's push switch. */
public class SettingsTest extends AppTest {

	/**
	 * Builds a new settings activity on every call, so the label it returns is whatever the screen
	 * sets up on creation.
	 */
	private static SwitchButton openSwitch() {
		Context context = RuntimeEnvironment.getApplication();
		return start(setActivity.class, new Intent(context, setActivity.class)).findViewById(R.id.pushSwichBtn);
	}

	@Test
	public void pushSwitchStaysAsSet() {
		Context context = RuntimeEnvironment.getApplication();
		SwitchButton sb = openSwitch();
		assertEquals("开", sb.getText().toString());
		sb.performClick();
		assertTrue(JPushInterface.isPushStopped(context));
		assertEquals("关", openSwitch().getText().toString());

		// The first screen's switch has already been clicked, so a fresh one is opened. Clicking
		// it resumes push and the label turns back.
		sb = openSwitch();
		sb.performClick();
		assertFalse(JPushInterface.isPushStopped(context));
		assertEquals("开", openSwitch().getText().toString());
	}
}
