package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import forumserver.ForumServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Base of the loader tests: the forum server stand-in on the app's port, and the replies the loaders post to a Handler. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTest {
	static ForumServer server;
	protected Context ctx;
	final List<Message> got = new ArrayList<>();
	protected final Handler h = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			got.add(Message.obtain(m));
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		server = ForumServer.start(18080);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void app() {
		ctx = RuntimeEnvironment.getApplication();
		AppConfig.imEnabled = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// CacheStore keeps its database across tests: each starts with it empty
		CacheStore.clearCache(ctx);
	}

	/** Runs the main looper until the condition holds (background work goes on meanwhile). */
	protected void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		if (!done.getAsBoolean()) fail("timed out");
	}

	/** The next reply to h other than the task's own start (1) and done (3) messages. */
	protected Message reply() throws Exception {
		until(() -> got.stream().anyMatch(m -> m.what != 1 && m.what != 3));
		Message m = got.stream().filter(x -> x.what != 1 && x.what != 3).findFirst().get();
		got.subList(0, got.indexOf(m) + 1).clear();
		return m;
	}

	/** The next reply, which must have this code; gives its obj. */
	@SuppressWarnings("unchecked")
	protected <T> T reply(int what) throws Exception {
		Message m = reply();
		assertEquals("reply " + m.obj, what, m.what);
		return (T) m.obj;
	}

	/** Signs in through the app's own login, leaving the token in the prefs. */
	protected String login(String user, String password) throws Exception {
		new LoginManager(ctx).login(h, user, password);
		reply(4);
		return AppPrefs.getToken(ctx);
	}
}
