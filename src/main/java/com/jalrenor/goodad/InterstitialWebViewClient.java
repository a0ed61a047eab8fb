/*
 * Opens every clicked link outside the WebView and records the click, plus any package id, for the
 * result and conversion reports. It also holds back JavaScript until the current page has finished
 * loading. The state is static: pageLoading clears pageFinished, onPageFinished sets it again and
 * runs the one script waiting in pendingJs.
 */
package com.jalrenor.goodad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 広告のWebViewClient。クリックされたリンクを外部で開き、JSの実行をページの読み込み後まで待たせる。
 */
class InterstitialWebViewClient extends WebViewClient {
	/** 読み込み中のページの完了フラグ */
	private static boolean pageFinished = true;
	/** 読み込み完了後に実行するJS */
	private static String pendingJs = null;

	/** 新しいページの読み込み開始時に呼ぶ。 */
	static void pageLoading() {
		pageFinished = false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Util.log("クリック:" + url, LogType.INFO);
		Context context = view.getContext();
		Uri uri = Uri.parse(url);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		SharedPreferences.Editor editor = Metadata.prefs(context).edit().putString(Metadata.CLICK, url);
		String pkg = uri.getQueryParameter("id");
		if (pkg != null) {
			editor.putString(Metadata.PENDING_PACKAGE, pkg);
		}
		editor.apply();
		// Returning true keeps the WebView on the ad page, since the link has already been handed
		// to another activity.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		pageFinished = true;
		if (pendingJs != null) {
			view.loadUrl("javascript:" + pendingJs);
			pendingJs = null;
		}
	}

	/**
	 * 広告のWebViewでJSを実行する。ページの読み込み中は完了後に実行する。
	 */
	static void executeJs(Activity activity, final String js) {
		final FullScreenAdFragment fragment = FullScreenAdFragment.getInstance(activity, false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pageFinished) {
					fragment.webView.loadUrl("javascript:" + js);
				} else {
					// Only one script waits: a second call during the same load replaces the
					// first.
					pendingJs = js;
				}
			}
		});
	}
}
