package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.StandInAd;

/**
 * Stand-in for the i-mobile ad SDK: a dialog in place of the ad, with only the members the app
 * calls. A registered spot becomes ready when it is started.
 */
public class ImobileSdkAd {
	private static final String TAG = "i-mobile";
	private static final Set<String> registered = new HashSet<String>();
	private static final Set<String> ready = new HashSet<String>();
	private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();

	public static void registerSpot(Activity activity, String publisherId, String mediaId, String spotId) {
		Log.d(TAG, "registerSpot " + spotId);
		registered.add(spotId);
	}

	public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
		listeners.put(spotId, listener);
	}

	public static void start(String spotId) {
		Log.d(TAG, "start " + spotId);
		// A registered spot is ready at once, and its listener is called before this returns,
		// where the real SDK loads the ad from its server and calls back later.
		final ImobileSdkAdListener listener = listeners.get(spotId);
		if (!registered.contains(spotId)) {
			listener.onFailed(FailNotificationReason.PARAM);
			return;
		}
		ready.add(spotId);
		listener.onAdReadyCompleted();
	}

	public static boolean isShowAd(String spotId) {
		return ready.contains(spotId);
	}

	public static void showAd(Activity activity, String spotId) {
		final ImobileSdkAdListener listener = listeners.get(spotId);
		if (!isShowAd(spotId)) {
			Log.d(TAG, "showAd " + spotId + ": not ready");
			listener.onFailed(FailNotificationReason.AD_NOT_READY);
			return;
		}
		StandInAd.show(activity, TAG, "i-mobile optional ad", "Open", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onAdCliclkCompleted();
			}
		}).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onAdCloseCompleted();
			}
		});
		listener.onAdShowCompleted();
	}

	public static void showAdforce(Activity activity, String spotId) {
		StandInAd.showExit(activity, TAG, "i-mobile exit ad");
	}

	public static void activityDestory() {
		Log.d(TAG, "activityDestory");
		registered.clear();
		ready.clear();
	}
}
