/*
 * Base for the app tests. Before each test, a temporary folder gets a copy of ad.html and a server
 * on port 8765 serves it. launch writes spl.json there, reopens the ad window, builds the launcher
 * activity, and waits for the config load to end. await polls with the main looper idled, logged
 * matches a log prefix, and shownTitle and pressBack drive the dialogs. After each test the
 * activity is destroyed, and the server stops once the queued background requests have drained.
 */
package jp.co.velsavex.Human;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * Base of the app's tests: the stand-in server on the manifest's port, serving a spl.json that
 * the test writes, and the app launched on it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StandInServer server;
	protected ActivityController<? extends Activity> controller;
	private File folder;

	@Before
	public void startServer() throws Exception {
		folder = Files.createTempDirectory("www").toFile();
		Files.copy(new File("stubs/server/www/ad.html").toPath(), new File(folder, "ad.html").toPath());
		// The port must match the one in the manifest's server URLs, or the app's requests miss
		// this server.
		server = new StandInServer(8765, folder);
		server.start();
	}

	/** Ends the app, then the server once goodAd's requests, which run one at a time, are done. */
	@After
	public void stopApp() throws Exception {
		close();
		final CountDownLatch done = new CountDownLatch(1);
		// The executor is serial, so this task runs only after every earlier AsyncTask and report
		// has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		// Fails the test if those requests take more than 5 seconds.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		server.stop();
	}

	/** Destroys the activity launched last, unless the test did. */
	private void close() {
		// Skips activities the test already destroyed, since destroying twice is not allowed.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Serves this config and launches the manifest's launcher activity on it (destroying the one
	 * launched before), with the 3-minute ad window open: it is real time and outlives a test.
	 */
	protected Activity launch(String splJson) throws Exception {
		Files.write(new File(folder, "spl.json").toPath(), splJson.getBytes("UTF-8"));
		close();
		// Sets the private static lastAdShown to 0 by reflection; measured from 0, the current
		// time is always past the 3-minute window.
		Field lastAdShown = SplashAdActivity.class.getDeclaredField("lastAdShown");
		lastAdShown.setAccessible(true);
		lastAdShown.setLong(null, 0);
		// Clears the log so logged sees only this launch's messages.
		ShadowLog.clear();
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// Resolves the launcher activity from the manifest, so the tests start whatever class it
		// names.
		String name = context.getPackageManager().resolveActivity(main, 0).activityInfo.name;
		controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup();
		// The success and failure messages both start with this prefix, so the wait ends however
		// the load turned out.
		await(logged("CheckSplSpfJson", "splash config"));
		return controller.get();
	}

	/** Runs the main looper until the condition holds, for 5 seconds at most. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		// At most 100 rounds of 50 ms, about 5 seconds, with the main looper idled between checks.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checks once more so that a timeout fails the test instead of returning quietly.
		assertTrue(condition.call());
	}

	protected static Callable<Boolean> logged(final String tag, final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
					// Matches by prefix, so a short text also matches longer messages that start
					// with it.
					if (item.msg.startsWith(text)) {
						return true;
					}
				}
				return false;
			}
		};
	}

	/** The title of the dialog shown since the last call, which it dismisses, or null. */
	protected static String shownTitle() {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog dismissed by an earlier call is no longer showing, so each dialog is counted
		// once.
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		dialog.dismiss();
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	/** Presses Back on the activity. */
	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the work posted by the key handling before the caller looks at the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
