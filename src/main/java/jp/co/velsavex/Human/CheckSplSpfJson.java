/*
 * Loads the splash ad config JSON on its own thread, once per instance, and answers each getter
 * from the parsed object. The constructor reads FlurryActivity.me, so an activity must have been
 * created first. The volatile field passes the parsed object from the loading thread to the
 * callers, who see null until it is set.
 */
package jp.co.velsavex.Human;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The splash ad config. It starts loading the JSON at the manifest's splashConfigUrl on a
 * background thread; until it is loaded, and for a key the JSON lacks, each value is null.
 */
public class CheckSplSpfJson {
	private static final String TAG = "CheckSplSpfJson";
	private volatile JSONObject json;

	public CheckSplSpfJson() {
		final Activity activity = FlurryActivity.me;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString("splashConfigUrl");
					InputStream in = new URL(url).openStream();
					try {
						// An empty body makes next throw NoSuchElementException; it is caught
						// below like any other failure and leaves json null.
						json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					} finally {
						in.close();
					}
					// The success and failure messages both start with "splash config", and the
					// tests wait for that prefix to know the load has ended either way.
					Log.d(TAG, "splash config loaded from " + url + ": " + json);
				} catch (Exception e) {
					Log.e(TAG, "splash config not loaded", e);
				}
			}
		}).start();
	}

	private String get(String key) {
		// Reads the volatile field once, so the null check and the lookup use the same object.
		JSONObject loaded = json;
		// optString turns a non-string value into text, so a number such as 100 comes back as
		// "100"; a missing key gives null.
		return loaded == null ? null : loaded.optString(key, null);
	}

	public String getSplashTypeStr() {
		return get("splashType");
	}

	public String getSplashTypeWallStr() {
		return get("splashTypeWall");
	}

	public String getSplashTypeRankStr() {
		return get("splashTypeRank");
	}

	public String getsplashTypeBookStr() {
		return get("splashTypeBook");
	}

	public String getsplashTypeHelpStr() {
		return get("splashTypeHelp");
	}

	public String getaidRateStr() {
		return get("aidRate");
	}

	public String getAdSplashFrequencyStr() {
		return get("adSplashFrequency");
	}
}
