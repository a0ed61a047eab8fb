package jp.live_aid.aid;

import android.app.Activity;
import android.util.Log;

import standin.StandInAd;

/**
 * Stand-in for the AID ad SDK's controller: a dialog in place of the ad, with only the members
 * the app calls.
 */
public class AdController {
	private static final String TAG = "AID";

	public enum CreativeStyle {
		PLAIN_TEXT
	}

	public enum DialogType {
		ON_DEMAND, ON_EXIT
	}

	private final Activity activity;
	private CreativeStyle style;

	public AdController(String mediaCode, Activity activity) {
		this.activity = activity;
		Log.d(TAG, "AdController " + mediaCode);
	}

	public void setCreativeStyle(CreativeStyle style) {
		this.style = style;
	}

	public void startPreloading() {
		// Only logs: nothing is preloaded, unlike the real SDK, so showDialog never depends on it.
		Log.d(TAG, "startPreloading " + style);
	}

	public void stopPreloading() {
		Log.d(TAG, "stopPreloading");
	}

	public void showDialog(DialogType type) {
		if (type == DialogType.ON_EXIT) {
			StandInAd.showExit(activity, TAG, "AID exit ad");
		} else {
			StandInAd.show(activity, TAG, "AID optional ad", "Close", null);
		}
	}
}
