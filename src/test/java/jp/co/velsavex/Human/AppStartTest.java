/*
 * Launches the app on the repository's spl.json with the log copied to standard output. It waits
 * until the rewarded video network logs a loaded full-screen ad, then prints the dialogs and
 * fragments shown. It then checks that every network logged its setup line and that the movie is
 * enabled.
 */
package jp.co.velsavex.Human;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: launches the app on stubs/server/www's config and prints its log
 * and what it shows.
 */
public class AppStartTest extends AppTest {
	@Test
	public void startSetsUpEveryNetwork() throws Exception {
		ShadowLog.stream = System.out;
		android.app.Activity activity = launch(new String(Files.readAllBytes(new File("stubs/server/www/spl.json").toPath()), "UTF-8"));
		// Each setup line is checked only after this wait, so a line logged later than the video
		// response would fail the test.
		await(logged("TapJoy", "getFullScreenAdResponse:OK"));
		List<CharSequence> dialogs = new ArrayList<CharSequence>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialogs.add(shadowOf(dialog).getTitle());
		}
		System.out.println("Shown dialogs: " + dialogs + ", fragments: " + activity.getFragmentManager().getFragments());
		// Each pair is a log tag and the prefix that its setup message must start with.
		String[][] setUp = { { "Bead", "requestAd exit" }, { "Bead", "requestAd optional" }, { "AID", "AdController" },
				{ "SplashAdActivity", "i-mobile App 正常 コールバック 広告の準備ができました" }, { "nend", "loadAd" },
				{ "CheckSplSpfJson", "splash config loaded" }, { "AID", "startPreloading PLAIN_TEXT" } };
		for (String[] log : setUp) {
			// The expected message is the assertion text, so a failure names the missing line.
			assertTrue(log[1], logged(log[0], log[1]).call());
		}
		assertTrue(TapJoyActivity.getMovieEnabled());
	}
}
