/*
 * Each test launches the app with a config and asks SplashAdActivity for an ad. It identifies the
 * network used by the title of the dialog shown or by a log line, with codes B, A, I, N and P.
 * Because launch reopens the ad window, a test relaunches whenever it needs another throttled ad.
 */
package jp.co.velsavex.Human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * Each ad request reaches the network that the splash config names.
 */
public class SplashAdActivityTest extends AppTest {
	/**
	 * Log prefix under the goodAd tag that marks the full-screen fragment as shown.
	 */
	private static final String POP_SHOWN = "Fragment表示";

	@Test
	public void aidPreloadsWhileResumed() throws Exception {
		launch("{}");
		assertTrue(logged("AID", "startPreloading PLAIN_TEXT").call());
		controller.pause();
		// Pausing the activity must stop the preloading that resuming started.
		assertTrue(logged("AID", "stopPreloading").call());
	}

	@Test
	public void optionalAdGoesToTheNetworkOfItsCodeOncePerWindow() throws Exception {
		// The unknown code X gets the same network as B.
		String[][] cases = { { "B", "Bead optional ad" }, { "A", "AID optional ad" }, { "I", "i-mobile optional ad" },
				{ "N", "nend optional ad" }, { "X", "Bead optional ad" } };
		for (String[] c : cases) {
			launch("{\"splashType\": \"" + c[0] + "\"}");
			SplashAdActivity.showOptionalAd(1);
			assertEquals(c[1], shownTitle());
		}
		// A second request inside the same window shows nothing.
		SplashAdActivity.showOptionalAd(1);
		assertNull(shownTitle());
		// An empty config shows no optional ad even with the window open.
		launch("{}");
		SplashAdActivity.showOptionalAd(1);
		assertNull(shownTitle());
	}

	@Test
	public void wallAndRankAdsGoByTheirOwnCodesAndFrequency() throws Exception {
		String codes = "\"splashType\": \"B\", \"splashTypeWall\": \"A\", \"splashTypeRank\": \"N\"";
		// A frequency of "1" lets the wall and rank ads through; "0" shows nothing.
		launch("{" + codes + ", \"adSplashFrequency\": \"1\"}");
		SplashAdActivity.showOptionalAdWall();
		assertEquals("AID optional ad", shownTitle());
		launch("{" + codes + ", \"adSplashFrequency\": \"1\"}");
		SplashAdActivity.showOptionalAdRank();
		assertEquals("nend optional ad", shownTitle());
		launch("{" + codes + ", \"adSplashFrequency\": \"0\"}");
		SplashAdActivity.showOptionalAdWall();
		assertNull(shownTitle());
		launch("{" + codes + ", \"adSplashFrequency\": \"0\"}");
		SplashAdActivity.showOptionalAdRank();
		assertNull(shownTitle());
	}

	@Test
	public void backShowsTheExitAdAndBeadsFinishEndsTheProcess() throws Exception {
		// Back shows the exit ad of the network that the code names.
		String[][] cases = { { "A", "AID exit ad" }, { "I", "i-mobile exit ad" }, { "N", "nend exit ad" } };
		for (String[] c : cases) {
			pressBack(launch("{\"splashType\": \"" + c[0] + "\"}"));
			assertEquals(c[1], shownTitle());
		}
		pressBack(launch("{\"splashType\": \"B\"}"));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bead exit ad", String.valueOf(shadowOf(exit).getTitle()));
		// Confirming the exit dialog for code B must end both of that network's ads and kill the
		// process.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("Bead", "endAd exit").call() && logged("Bead", "endAd optional").call());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void bookAdPicksAidOrPopOncePerWindow() throws Exception {
		// With aidRate 100, code AP always picks A; with 0, it always picks P.
		launch("{\"splashTypeBook\": \"AP\", \"aidRate\": \"100\"}");
		SplashAdActivity._showAdSplashBook();
		assertEquals("AID optional ad", shownTitle());
		SplashAdActivity._showAdSplashBook();
		assertNull(shownTitle());
		launch("{\"splashTypeBook\": \"AP\", \"aidRate\": \"0\"}");
		SplashAdActivity._showAdSplashBook();
		await(logged("goodAd", POP_SHOWN));
		launch("{\"splashTypeBook\": \"P\"}");
		SplashAdActivity._showAdSplashBook();
		await(logged("goodAd", POP_SHOWN));
	}

	@Test
	public void helpAdIsNotThrottled() throws Exception {
		launch("{\"splashTypeHelp\": \"A\"}");
		SplashAdActivity._showAdSplashHelp();
		assertEquals("AID optional ad", shownTitle());
		// The help ad shows again at once, with no window check.
		SplashAdActivity._showAdSplashHelp();
		assertEquals("AID optional ad", shownTitle());
		launch("{\"splashTypeHelp\": \"P\"}");
		SplashAdActivity._showAdSplashHelp();
		await(logged("goodAd", POP_SHOWN));
	}

	@Test
	public void destroyEndsBeadAndReleasesIMobile() throws Exception {
		launch("{}");
		// Destroying the activity must end the code-B network's ads and release the code-I
		// network.
		controller.pause().stop().destroy();
		assertTrue(logged("Bead", "endAd exit").call() && logged("Bead", "endAd optional").call());
		assertTrue(logged("i-mobile", "activityDestory").call());
	}
}
