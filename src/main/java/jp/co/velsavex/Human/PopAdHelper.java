/*
 * Forwards the POP ad request to FullScreenAd, which shows the cached page or fetches it first.
 */
package jp.co.velsavex.Human;

import android.app.Activity;

import com.jalrenor.goodad.FullScreenAd;

/**
 * The POP ad network: goodAd's full-screen ad.
 */
public class PopAdHelper {
	public static void showAd(Activity activity) {
		FullScreenAd.showFullScreenAd(activity);
	}
}
