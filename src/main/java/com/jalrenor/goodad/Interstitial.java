/*
 * Locks the activity's orientation while an ad is up and reports a click once. checkResultActivity
 * reads the URL that InterstitialWebViewClient stored under CLICK, removes it, and reports it
 * together with the UUID and the show count.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;

/**
 * 広告表示中の画面制御と、表示結果の通知。
 */
class Interstitial {
	/**
	 * 画面の向きを今の向きに固定する、または固定を解除する。
	 * @param fix 固定する場合true
	 */
	static void controlOrientationFix(Activity activity, boolean fix) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if (fix) {
			// Only a landscape configuration gives landscape; every other value, including square
			// or undefined, gives portrait.
			orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		activity.setRequestedOrientation(orientation);
	}

	/**
	 * 今回の表示でクリックされていれば、結果を一度だけ通知する。
	 */
	static void checkResultActivity(Activity activity) {
		SharedPreferences prefs = Metadata.prefs(activity);
		String click = prefs.getString(Metadata.CLICK, null);
		if (click == null) {
			return;
		}
		// The key is removed before the report is sent, so calling again after the same click
		// reports nothing.
		prefs.edit().remove(Metadata.CLICK).apply();
		Util.report(Metadata.middleServerUrl(activity) + "result?uuid=" + Uri.encode(prefs.getString(Metadata.DFP_UUID, ""))
				+ "&count=" + prefs.getInt(Metadata.SHOW_COUNT, 0) + "&url=" + Uri.encode(click));
	}
}
