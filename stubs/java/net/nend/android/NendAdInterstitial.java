package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import standin.StandInAd;

/**
 * Stand-in for the nend interstitial ad SDK: a dialog in place of the ad, with only the members
 * the app calls.
 */
public class NendAdInterstitial {
	private static final String TAG = "nend";
	private static boolean loaded;

	public static void loadAd(Context context, String apiKey, int spotId) {
		// Nothing is fetched and apiKey is ignored, where the real SDK loads an ad here.
		Log.d(TAG, "loadAd " + spotId);
		loaded = true;
	}

	public static void showAd(Activity activity) {
		if (!loaded) {
			Log.d(TAG, "showAd before loadAd: nothing shown");
			return;
		}
		StandInAd.show(activity, TAG, "nend optional ad", "Close", null);
	}

	public static void showFinishAd(Activity activity) {
		StandInAd.showExit(activity, TAG, "nend exit ad");
	}
}
