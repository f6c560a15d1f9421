package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import stub.server.StandInServer;

/**
 * Runs the app on Robolectric against the stand-in server: the JVM's HTTP proxy setting sends the
 * app's requests for its fixed server address to the stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		startServer(false);
	}

	protected static void startServer(boolean offerUpdate) throws IOException {
		stopServer();
		server = StandInServer.start(0, offerUpdate, null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** The managers are singletons holding the context of the application that made them. */
	@Before
	public void resetManagers() {
		bo.UserManager.userManager = null;
		bo.NewsManager.newsEntityManager = null;
		bo.WeatherManager.weatherManager = null;
		bo.CommentManager.commentManager = null;
		bo.UpdataManager.updataManager = null;
		bo.ChannelManager.channelManager = null;
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The next screen the activity started, as an Intent. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
