package com.tapjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK's connection: a dialog in place of the video and a point balance
 * kept here (starting at 0), with only the members the app calls. No server is asked.
 */
public class TapjoyConnect {
	private static final String TAG = "Tapjoy";
	private static final String CURRENCY = "points";
	/** Points awarded for a video watched to the end. */
	private static final int VIDEO_POINTS = 10;
	private static final int FULLSCREEN_AD = 1;
	private static TapjoyConnect instance;
	private static int balance;

	private final Context context;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier;
	private TapjoyVideoNotifier videoNotifier;
	private TapjoyViewNotifier viewNotifier;
	/** Whether a full screen ad is loaded; each show uses it up. */
	private boolean adLoaded;

	private TapjoyConnect(Context context) {
		this.context = context;
	}

	/** Connects when the device has an active network; the notifier is told on the main thread. */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, String> flags, final TapjoyConnectNotifier notifier) {
		// appId is only logged and secretKey and flags are ignored, where the real SDK sends them
		// to Tapjoy to connect.
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean connected = network != null && network.isConnected();
		instance = connected ? new TapjoyConnect(context) : null;
		Log.d(TAG, "requestTapjoyConnect " + appId + ": " + (connected ? "connected" : "no network"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					notifier.connectSuccess();
				} else {
					notifier.connectFail();
				}
			}
		});
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void setVideoNotifier(TapjoyVideoNotifier notifier) {
		videoNotifier = notifier;
	}

	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
		viewNotifier = notifier;
	}

	public void getFullScreenAd(TapjoyFullScreenAdNotifier notifier) {
		// The ad is always ready at once and the response comes before this returns, so
		// getFullScreenAdResponseFailed is never called; the real SDK fetches the ad and answers
		// later.
		Log.d(TAG, "full screen ad ready");
		adLoaded = true;
		notifier.getFullScreenAdResponse();
	}

	/**
	 * The loaded ad, if any: watched to the end, the video starts and completes and awards points;
	 * closed, it ends before its video starts. Either button closes it.
	 */
	public void showFullScreenAd() {
		if (!adLoaded) {
			Log.d(TAG, "no full screen ad loaded");
			return;
		}
		adLoaded = false;
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					videoNotifier.videoStart();
					videoNotifier.videoComplete();
					balance += VIDEO_POINTS;
					earnedPointsNotifier.earnedTapPoints(VIDEO_POINTS);
				}
				viewNotifier.viewWillClose(FULLSCREEN_AD);
				viewNotifier.viewDidClose(FULLSCREEN_AD);
			}
		};
		Log.d(TAG, "Tapjoy video");
		viewNotifier.viewWillOpen(FULLSCREEN_AD);
		new AlertDialog.Builder(context).setTitle("Tapjoy video").setMessage("Stand-in video")
				.setPositiveButton("Watch to the end", close).setNegativeButton("Close", close).show();
		viewNotifier.viewDidOpen(FULLSCREEN_AD);
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, balance);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		// Checked against the local balance and answered before returning, where the real SDK has
		// its server approve the spend.
		if (amount > balance) {
			notifier.getSpendPointsResponseFailed("balance " + balance + " is less than " + amount);
			return;
		}
		balance -= amount;
		notifier.getSpendPointsResponse(CURRENCY, balance);
	}
}
