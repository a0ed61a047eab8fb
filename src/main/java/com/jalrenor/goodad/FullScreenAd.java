/*
 * Shows the ad page cached under AD_CACHE in the fragment's WebView, using the saved AD_URL as the
 * base URL. With no cached page, it first makes sure the ad URL is known, then fetches the page
 * and shows it once it arrives. Closing hides the fragment and replaces the page with the blank
 * page. The show runs on the UI thread, and the page fetch runs in an AsyncTask whose result is
 * written back to the same preferences.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * fullScreen広告の表示と、広告キャッシュの管理。
 */
public class FullScreenAd {
	/**
	 * キャッシュ済みの広告を表示する。キャッシュがない場合は取得後に表示する。
	 * @param activity アクティビティ
	 */
	public static void showFullScreenAd(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stops a second request from reloading the page over the ad the user is looking
				// at.
				if (isAdShowing(activity)) {
					Util.log("広告表示中のため、処理を中断しました。", LogType.WARN);
					return;
				}
				SharedPreferences prefs = Metadata.prefs(activity);
				String page = prefs.getString(Metadata.AD_CACHE, null);
				if (page == null) {
					Util.log("広告キャッシュがないため、取得後に表示します。", LogType.INFO);
					// With force false this fetches the middle server settings only when no ad URL
					// is saved yet.
					Metadata.reloadMiddleServerSettings(activity, false);
					getAdCache(activity, true);
					return;
				}
				FullScreenAdFragment.addFragment(activity);
				// Marks the page as loading before the load starts, so JavaScript sent through
				// executeJs waits for onPageFinished instead of running against the old page.
				InterstitialWebViewClient.pageLoading();
				FullScreenAdFragment.getInstance(activity).webView.loadDataWithBaseURL(
						prefs.getString(Metadata.AD_URL, null), page, "text/html", "UTF-8", null);
				FullScreenAdFragment.show(activity);
			}
		});
	}

	/**
	 * 広告を閉じる
	 * @param activity アクティビティ
	 */
	static void closeFullScreenAd(Activity activity) {
		FullScreenAdFragment.hide(activity);
		FullScreenAdFragment fragment = FullScreenAdFragment.getInstance(activity, false);
		if (fragment != null && fragment.webView != null) {
			// Replaces the ad page with the blank page, so the ad's scripts stop running while the
			// fragment is hidden.
			fragment.webView.loadUrl(FullScreenAdFragment.BLANK_PAGE);
		}
	}

	/**
	 * 広告表示中か(フラグメントが追加済みで非表示でない)
	 */
	static boolean isAdShowing(Activity activity) {
		FullScreenAdFragment fragment = FullScreenAdFragment.getInstance(activity, false);
		return fragment != null && fragment.isAdded() && !fragment.isHidden();
	}

	static void deleteAdCache(Activity activity) {
		Metadata.prefs(activity).edit().remove(Metadata.AD_CACHE).apply();
	}

	static void getAdCacheByAsyncTask(Activity activity) {
		getAdCache(activity, false);
	}

	/**
	 * 保存済みの広告URLから広告を取得し、キャッシュする。
	 * @param show 取得後に表示する場合true
	 */
	private static void getAdCache(final Activity activity, final boolean show) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String adUrl = Metadata.prefs(activity).getString(Metadata.AD_URL, null);
				// Gives null when no ad URL is saved or the GET failed; onPostExecute then leaves
				// the cache as it is and shows nothing.
				return adUrl == null ? null : Util.get(adUrl);
			}

			@Override
			protected void onPostExecute(String page) {
				if (page != null) {
					// When show is true, the call below finds this cached page and displays it
					// instead of fetching again.
					Metadata.prefs(activity).edit().putString(Metadata.AD_CACHE, page).apply();
					if (show) {
						showFullScreenAd(activity);
					}
				}
			}
		}.execute();
	}
}
