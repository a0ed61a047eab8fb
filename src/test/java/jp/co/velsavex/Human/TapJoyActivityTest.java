/*
 * Tests the continue dialog that plays a rewarded video, and the point balance. click checks the
 * title of the dialog shown last and presses a button on it, idling the looper before and after.
 */
package jp.co.velsavex.Human;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The rewarded continue and the points.
 */
public class TapJoyActivityTest extends AppTest {
	/** Clicks a button of the dialog shown last, which must have this title. */
	private static void click(String title, int button) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void videoWatchedToTheEndSpendsAllPointsAndContinues() throws Exception {
		launch("{}");
		assertTrue(TapJoyActivity.getMovieEnabled());
		TapJoyActivity.showFullScreenAd();
		click("コンテニュー", DialogInterface.BUTTON_POSITIVE);
		// Watching to the end earns 10 points, continues the game, and spends all points, so the
		// total reads 0 afterwards.
		click("Tapjoy video", DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("TapJoy", "You've just earned 10").call());
		assertTrue(logged("game", "continueToGame: true").call());
		ShadowLog.clear();
		TapJoyActivity.updatePoints();
		assertTrue(logged("TapJoy", "pointTotal: 0").call());

		// A second continue plays a newly loaded video, which is closed before it starts this time.
		ShadowLog.clear();
		assertTrue(TapJoyActivity.getMovieEnabled());
		TapJoyActivity.showFullScreenAd();
		click("コンテニュー", DialogInterface.BUTTON_POSITIVE);
		// Closing the video early continues nothing and spends nothing.
		click("Tapjoy video", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(logged("game", "continueToGame: false").call());
		assertFalse(logged("TapJoy", "spendAllPoints").call());
	}

	@Test
	public void spendPointsOnlyWithinTheBalance() throws Exception {
		launch("{}");
		// With a balance of 0, spending 1 fails and spending 0 succeeds.
		TapJoyActivity.spendPoints(1);
		assertTrue(logged("TapJoy", "getSpendPointsResponseFailed").call());
		ShadowLog.clear();
		TapJoyActivity.updatePoints();
		assertTrue(logged("TapJoy", "pointTotal: 0").call());
		TapJoyActivity.spendPoints(0);
		assertTrue(logged("TapJoy", "getSpendPointsResponse").call());
		// The success prefix also matches the failure message, so this check rules out the
		// failure.
		assertFalse(logged("TapJoy", "getSpendPointsResponseFailed").call());
	}
}
