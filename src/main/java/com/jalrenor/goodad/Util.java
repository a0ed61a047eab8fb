/*
 * Logging under the goodAd tag, and a blocking HTTP GET used both for fetching pages and for
 * reporting. report logs the URL and runs get on AsyncTask's serial executor, discarding the body,
 * so reports go out one at a time in order.
 */
package com.jalrenor.goodad;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * goodAdの共通処理: ログと、ミドルサーバーへのHTTP通信。
 */
class Util {
	private static final String TAG = "goodAd";

	/**
	 * ログ出力
	 * @param message メッセージ
	 * @param type 種別、レベルを決める
	 */
	static void log(String message, LogType type) {
		switch (type) {
		case INFO:
			Log.i(TAG, message);
			break;
		case WARN:
			Log.w(TAG, message);
			break;
		case ERROR:
			Log.e(TAG, message);
			break;
		// DEBUG and FRAGMENT both end up here.
		default:
			Log.d(TAG, message);
			break;
		}
	}

	/**
	 * GETしたボディを返す。失敗時はログを出してnull。メインスレッドでは呼ばないこと。
	 * @param url URL
	 */
	static String get(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					log(url + ": HTTP " + connection.getResponseCode(), LogType.ERROR);
					return null;
				}
				// The \A delimiter makes the whole stream one token; an empty body has no token,
				// so it returns the empty string instead of null.
				Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			} finally {
				// Runs on every path, including the early return for a status other than 200.
				connection.disconnect();
			}
		} catch (IOException e) {
			log(url + ": " + e, LogType.ERROR);
			return null;
		}
	}

	/**
	 * ミドルサーバーへの通知をバックグラウンドで行う。
	 * @param url URL
	 */
	static void report(final String url) {
		log("通知:" + url, LogType.INFO);
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				get(url);
			}
		});
	}
}
