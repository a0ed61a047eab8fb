/*
 * Checks whether the app a user clicked through to from an ad is now installed, and reports it
 * once to the middle server. checkConversionOnResume reads the package that
 * InterstitialWebViewClient saved under PENDING_PACKAGE and asks the PackageManager for it. On
 * success it removes the key before reporting, so a later call finds nothing to report.
 * checkConversionPeriodically repeats that check every minute on the main looper while the key
 * exists, and the static scheduled flag keeps at most one post waiting.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * コンバージョン(クリックされた広告のアプリのインストール)の確認と通知。
 */
class Conversion {
	/** 定期確認の間隔 */
	private static final long INTERVAL = 60 * 1000;
	/** 定期確認の予約済みフラグ */
	private static boolean scheduled = false;

	/**
	 * 確認待ちのアプリがインストール済みなら、一度だけ通知する。
	 */
	static void checkConversionOnResume(Activity activity) {
		SharedPreferences prefs = Metadata.prefs(activity);
		String pkg = prefs.getString(Metadata.PENDING_PACKAGE, null);
		if (pkg == null) {
			return;
		}
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Util.log("未インストール:" + pkg, LogType.DEBUG);
			return;
		}
		prefs.edit().remove(Metadata.PENDING_PACKAGE).apply();
		Util.report(Metadata.middleServerUrl(activity) + "conversion?uuid=" + Uri.encode(prefs.getString(Metadata.DFP_UUID, ""))
				+ "&package=" + Uri.encode(pkg));
	}

	/**
	 * 確認待ちのアプリがある間、INTERVALごとに確認する。
	 */
	static void checkConversionPeriodically(final Activity activity) {
		if (scheduled || !Metadata.prefs(activity).contains(Metadata.PENDING_PACKAGE)) {
			return;
		}
		scheduled = true;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				scheduled = false;
				checkConversionOnResume(activity);
				// Reschedules after each check; once a check has removed the pending package, the
				// guard at the top ends the chain.
				checkConversionPeriodically(activity);
			}
		}, INTERVAL);
	}
}
