/*
 * Keeps the ad layer's state in one private SharedPreferences file, goodAd, and defines the key
 * names the other classes use. It also reads the middle server's base URL from the manifest
 * meta-data. The settings fetch fills AD_URL, which FullScreenAd uses to get the page. The DFP
 * UUID and the show count go into the result and conversion reports.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * goodAdの保存情報(1つのSharedPreferences)とミドルサーバーの設定。
 */
class Metadata {
	static final String DFP_UUID = "dfpUuid";
	static final String SHOW_COUNT = "showCount";
	static final String AD_URL = "adUrl";
	static final String AD_CACHE = "adCache";
	static final String CLICK = "click";
	static final String PENDING_PACKAGE = "pendingPackage";

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("goodAd", Context.MODE_PRIVATE);
	}

	/**
	 * ミドルサーバーのURL(マニフェストのgoodAdMiddleServerUrl)
	 * @param context コンテキスト
	 */
	static String middleServerUrl(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("goodAdMiddleServerUrl");
		} catch (PackageManager.NameNotFoundException e) {
			// Rethrows unchecked so that callers do not have to handle a lookup of the app's own
			// package.
			throw new IllegalStateException(e);
		}
	}

	static void setDfpUuid(Activity activity, String uuid) {
		Util.log("DFP UUID:" + uuid, LogType.INFO);
		prefs(activity).edit().putString(DFP_UUID, uuid).apply();
	}

	static void addShowCount(Activity activity) {
		SharedPreferences prefs = prefs(activity);
		// A missing count reads as 0, so the first show stores 1, the value the result report
		// sends as count=1.
		prefs.edit().putInt(SHOW_COUNT, prefs.getInt(SHOW_COUNT, 0) + 1).apply();
	}

	/**
	 * ミドルサーバーの設定をバックグラウンドで取得し、広告のURLを保存する。
	 * @param activity アクティビティ
	 * @param force falseの場合、保存済みなら取得しない
	 */
	static void reloadMiddleServerSettings(final Activity activity, boolean force) {
		if (!force && prefs(activity).contains(AD_URL)) {
			return;
		}
		// Paths are appended directly, so the base URL must end with a slash; for example, a base
		// ending in /goodad/ gives /goodad/settings.
		final String url = middleServerUrl(activity) + "settings";
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String settings = Util.get(url);
				if (settings != null) {
					try {
						// commit is synchronous, which is fine on this background thread. A reply
						// without an adUrl string throws JSONException, which is logged below, and
						// nothing is saved.
						prefs(activity).edit().putString(AD_URL, new JSONObject(settings).getString("adUrl")).commit();
					} catch (JSONException e) {
						Util.log(url + ": " + e, LogType.ERROR);
					}
				}
				return null;
			}
		}.execute();
	}
}
