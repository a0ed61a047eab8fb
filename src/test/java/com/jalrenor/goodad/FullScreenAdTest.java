/*
 * Robolectric tests of the full-screen ad as the app shows it, with a config that sends the help
 * ad to code P. They check the page shown, the three ways it closes (Back, focus loss, and resume
 * after stop), and that the click and conversion reports reach the test server. Each test begins
 * with showPopAd, which stores the activity and the fragment's WebView in the fields that the
 * helpers read. Reports are counted in the order the server received them.
 */
package com.jalrenor.goodad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velsavex.Human.AppTest;
import jp.co.velsavex.Human.SplashAdActivity;

import org.junit.Test;

/**
 * The POP ad as the app shows it, on the stand-in middle server.
 */
public class FullScreenAdTest extends AppTest {
	private static final String ADVERTISED = "market://details?id=com.example.advertised";
	private Activity activity;
	private WebView webView;

	/** Launches the app with the exit ad on Bead and the help ad on POP, and shows the POP ad. */
	private void showPopAd() throws Exception {
		// Code B sends the exit ad elsewhere, and code P sends the help ad to this full-screen ad.
		activity = launch("{\"splashType\": \"B\", \"splashTypeHelp\": \"P\"}");
		awaitHelpAd();
		webView = FullScreenAdFragment.getInstance(activity, false).webView;
	}

	/** Asks for the help ad and waits until it shows (once its page has arrived). */
	private void awaitHelpAd() throws Exception {
		SplashAdActivity._showAdSplashHelp();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return FullScreenAd.isAdShowing(activity);
			}
		});
	}

	private String shownPage() {
		// The HTML passed to the last loadDataWithBaseURL call, which is the cached page the ad
		// shows.
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	private void assertClosed() {
		// Runs the posted close work before checking; a closed ad must be hidden, show the blank
		// page, and no longer lock the orientation.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FullScreenAdFragment.getInstance(activity, false).isHidden());
		assertEquals(FullScreenAdFragment.BLANK_PAGE, shadowOf(webView).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** What the device does when the ad's view loses focus (under Robolectric a WebView takes none). */
	private void loseFocus() {
		webView.getOnFocusChangeListener().onFocusChange(webView, false);
	}

	private void awaitReports(final int count) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares for an exact count, so the wait ends only once exactly that many
				// reports have arrived.
				return server.reports.size() == count;
			}
		});
	}

	@Test
	public void popAdShowsTheServedPageAndFetchesTheNext() throws Exception {
		showPopAd();
		assertEquals(android.R.id.content, ((View) webView.getParent()).getId());
		final String page = shownPage();
		assertTrue(page.contains("function start()"));
		final SharedPreferences prefs = Metadata.prefs(activity);
		// Preferences start empty in each Robolectric test, so the first show stores 1.
		assertEquals(1, prefs.getInt(Metadata.SHOW_COUNT, 0));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Simulates the page finishing, which runs the start() call that was queued while the page
		// loaded.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
		assertEquals("javascript:start();", shadowOf(webView).getLastLoadedUrl());
		// Showing the ad fetches the next page into the cache; the wait ends only when the cached
		// page differs from the one shown.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String next = prefs.getString(Metadata.AD_CACHE, null);
				return next != null && !next.equals(page);
			}
		});
	}

	/** Back on the ad's view: under Robolectric a WebView hands no key to its listener, so the test does. */
	@Test
	public void backOrFocusLossClosesTheAd() throws Exception {
		showPopAd();
		// Reads View's private listener holder by reflection to reach the key listener that the ad
		// set on its WebView.
		Object listeners = field(View.class, "mListenerInfo").get(webView);
		View.OnKeyListener keys = (View.OnKeyListener) field(listeners.getClass(), "mOnKeyListener").get(listeners);
		// True means the listener consumed Back.
		assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertClosed();
		// Shows the ad again so the second close path starts from an open ad.
		awaitHelpAd();
		loseFocus();
		assertClosed();
	}

	@Test
	public void resumeAfterStopClosesTheAd() throws Exception {
		showPopAd();
		controller.pause().stop().restart().start().resume();
		assertClosed();
	}

	@Test
	public void clickAndConversionAreReportedWithTheDfpUuid() throws Exception {
		showPopAd();
		// The served page contains alert("…") with the UUID, which the chrome client stores when
		// the alert fires.
		Matcher alert = Pattern.compile("alert\\(\"(.+?)\"\\)").matcher(shownPage());
		assertTrue(alert.find());
		String uuid = alert.group(1);
		JsResult result = new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
		assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, null, uuid, result));
		assertEquals(uuid, Metadata.prefs(activity).getString(Metadata.DFP_UUID, null));

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ADVERTISED));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(ADVERTISED, opened.getDataString());
		// Losing focus closes the ad and sends the result report: count=1 from the single show,
		// and the click URL percent-encoded.
		loseFocus();
		awaitReports(1);
		assertEquals("GET /goodad/result?uuid=" + uuid + "&count=1&url=market%3A%2F%2Fdetails%3Fid%3Dcom.example.advertised HTTP/1.1",
				server.reports.get(0));

		// The package is installed only after this resume, so the conversion report must come from
		// the check that runs after 60 seconds of looper time.
		controller.pause().stop().restart().start().resume();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.advertised";
		shadowOf(activity.getPackageManager()).installPackage(installed);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitReports(2);
		assertEquals("GET /goodad/conversion?uuid=" + uuid + "&package=com.example.advertised HTTP/1.1", server.reports.get(1));
		// The pending package was removed when it was reported, so another resume and another
		// minute must add no report; the sleep gives any request time to arrive before the count
		// is checked.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Thread.sleep(200);
		assertEquals(2, server.reports.size());
		assertFalse(FullScreenAd.isAdShowing(activity));
	}
}
