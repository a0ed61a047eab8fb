/*
 * Adds a rewarded continue flow on top of the ad activity. After Tapjoy connects, it preloads a
 * full screen video ad, and the static showFullScreenAd opens a dialog whose OK button plays that
 * ad. Two static flags carry the state: movieEnabled says an ad is loaded, and movieCompleted says
 * whether the current video reached its end. When the full screen ad closes, a completed video
 * spends all of the user's tap points, the result is passed to native code through continueToGame,
 * and the next ad is requested.
 */
package jp.co.velsavex.Human;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

public class TapJoyActivity extends SplashAdActivity {
	private static final String TAG = "TapJoy";

	private AlertDialog.Builder adb;
	/**
	 * Static so showFullScreenAd can reach it. It is rebuilt on every onCreate, so the dialog of
	 * the last created activity is the one shown.
	 */
	private static AlertDialog continueDialog;

	/**
	 * Set by the full screen ad request made after connecting and again after each full screen ad
	 * closes. A close or a failed response clears it.
	 */
	private static boolean movieEnabled = false;
	/**
	 * Only videoComplete sets this true; videoStart, videoError and the close of the full screen
	 * ad clear it.
	 */
	private static boolean movieCompleted = false;
	/** Answers each full screen ad request. */
	private TapjoyFullScreenAdNotifier fullScreenAdNotifier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// The dialog has only an OK button, which starts the full screen ad; the reward is decided
		// later, when that ad closes.
		adb = new AlertDialog.Builder(this);
		adb.setTitle("コンテニュー");
		adb.setMessage("ムービーを最後まで見ると、コンテニューが出来るよ!");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
			}
		});
		continueDialog = adb.create();

		// The connect callbacks hand off to instance methods, so notifiers and the first ad
		// request are set up only after a successful connect.
		Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		connectFlags.put("enable_logging", "true");
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY", connectFlags,
				new TapjoyConnectNotifier() {
					@Override
					public void connectSuccess() {
						TapJoyActivity.this.onConnectSuccess();
					}

					@Override
					public void connectFail() {
						TapJoyActivity.this.onConnectFail();
					}
				});
	}

	/**
	 * Registers the earned-points, video and view notifiers before requesting the first ad, so
	 * video and close events for that ad already update the flags.
	 */
	private void onConnectSuccess() {
		Log.d(TAG, "onConnectSuccess");

		// 獲得ポイントの通知
		TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(
				new TapjoyEarnedPointsNotifier() {
					@Override
					public void earnedTapPoints(int amount) {
						Log.d(TAG, "You've just earned " + amount
								+ " Tap Points!");
					}
				});

		// set video ad notifier
		TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(
				new TapjoyVideoNotifier() {
					@Override
					public void videoComplete() {
						Log.d(TAG, "videoComplete");
						movieCompleted = true;
					}

					@Override
					public void videoError(int statusCode) {
						Log.d(TAG, "videoError");
						movieCompleted = false;
					}

					@Override
					public void videoStart() {
						Log.d(TAG, "videoStart");
						movieCompleted = false;
					}
				});

		// ビューノティファイアの設定、広告結果はclose時に処理
		TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(
				new TapjoyViewNotifier() {
					@Override
					public void viewWillOpen(int type) {
						Log.i(TAG, "viewWillOpen:" + type);
						switch (type) {
						// Open and will-close events are only logged; the reward is handled in
						// viewDidClose.
						case 1: // TapjoyViewType.FULLSCREEN_AD
							Log.d(TAG, "TapjoyViewType.FULLSCREEN_AD");
							break;
						default:
							break;
						}
					}

					@Override
					public void viewWillClose(int type) {
						Log.i(TAG, "viewWillClose:" + type);
						switch (type) {
						case 1: // TapjoyViewType.FULLSCREEN_AD
							Log.d(TAG, "TapjoyViewType.FULLSCREEN_AD");
							break;
						default:
							break;
						}
					}

					@Override
					public void viewDidOpen(int type) {
						Log.i(TAG, "viewDidOpen:" + type);
						switch (type) {
						case 1: // TapjoyViewType.FULLSCREEN_AD
							Log.d(TAG, "TapjoyViewType.FULLSCREEN_AD");
							break;
						default:
							break;
						}
					}

					@Override
					public void viewDidClose(int type) {
						Log.i(TAG, "viewDidClose:" + type);
						switch (type) {
						// In this order: spend points if the video finished, tell native code the
						// result, clear movieCompleted for the next ad, then clear movieEnabled
						// before reloading, so showFullScreenAd refuses until the new ad reports
						// success.
						case 1: // TapjoyViewType.FULLSCREEN_AD
							Log.d(TAG, "TapjoyViewType.FULLSCREEN_AD");
							// ムービーを最後まで見た時、ポイントを全て消費
							if (movieCompleted) {
								spendAllPoints();
							}
							// C++に伝える
							continueToGame(movieCompleted);
							movieCompleted = false;
							// 次の広告を読み込む
							movieEnabled = false;
							// Reuses the notifier stored by the first request, so a successful
							// reload sets movieEnabled again and a failure leaves it false.
							TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(fullScreenAdNotifier);
							break;
						default:
							break;
						}
					}
				});

		// request full screen ad
		TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(
				fullScreenAdNotifier = new TapjoyFullScreenAdNotifier() {
					@Override
					public void getFullScreenAdResponse() {
						Log.i(TAG, "getFullScreenAdResponse:OK");
						movieEnabled = true;
					}

					@Override
					public void getFullScreenAdResponseFailed(int error) {
						Log.e(TAG, "getFullScreenAdResponseFailed:NG_" + error);
						movieEnabled = false;
					}
				});
	}

	private void onConnectFail() {
		Log.e(TAG, "onConnectFail");
	}

	/**
	 * Lets callers check that an ad is loaded before calling showFullScreenAd.
	 */
	public static boolean getMovieEnabled() {
		return movieEnabled;
	}

	public static void showFullScreenAd() {
		Log.d(TAG, "showFullScreenAd");
		Log.i(TAG, "movieEnabled:" + movieEnabled);
		// With no ad loaded, the call does nothing, and the game gets no continueToGame callback.
		if (movieEnabled) {
			me.runOnUiThread(new Runnable() {
				public void run() {
					continueDialog.show();
				}
			});
		}
	}

	public static void updatePoints() {
		Log.d(TAG, "updatePoints");
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
				new TapjoyNotifier() {
					@Override
					public void getUpdatePoints(String currencyName,
							int pointTotal) {
						Log.d(TAG, "getUpdatePoints");
						Log.i(TAG, "currencyName: " + currencyName);
						Log.i(TAG, "pointTotal: " + pointTotal);
					}

					@Override
					public void getUpdatePointsFailed(String error) {
						Log.e(TAG, "getUpdatePointsFailed");
					}
				});
	}

	/**
	 * Both responses are only logged, so callers learn nothing about success or the new total.
	 */
	public static void spendPoints(final int point) {
		Log.d(TAG, "spendPoints");
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(point,
				new TapjoySpendPointsNotifier() {
					@Override
					public void getSpendPointsResponse(String currencyName,
							int pointTotal) {
						Log.d(TAG, "getSpendPointsResponse");
						Log.i(TAG, "currencyName: " + currencyName);
						Log.i(TAG, "pointTotal: " + pointTotal);
					}

					@Override
					public void getSpendPointsResponseFailed(String error) {
						Log.e(TAG, "getSpendPointsResponseFailed");
					}
				});
	}

	public static void spendAllPoints() {
		Log.d(TAG, "spendAllPoints");
		// Fetches the current total first, then spends exactly that amount in the nested callback:
		// a reported total of 120 leads to spendTapPoints(120). If the fetch fails, nothing is
		// spent.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(
				new TapjoyNotifier() {
					@Override
					public void getUpdatePoints(String currencyName,
							final int pointTotal) {
						Log.d(TAG, "getUpdatePoints");
						Log.i(TAG, "currencyName: " + currencyName);
						Log.i(TAG, "pointTotal: " + pointTotal);

						TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal,
								new TapjoySpendPointsNotifier() {
									@Override
									public void getSpendPointsResponse(
											String currencyName, int pointTotal) {
										Log.d(TAG, "getSpendPointsResponse");
										Log.i(TAG, "currencyName: "
												+ currencyName);
										Log.i(TAG, "pointTotal: " + pointTotal);
									}

									@Override
									public void getSpendPointsResponseFailed(
											String error) {
										Log.e(TAG,
												"getSpendPointsResponseFailed");
									}
								});
					}

					@Override
					public void getUpdatePointsFailed(String error) {
						Log.e(TAG, "getUpdatePointsFailed");

					}
				});
	}

	// 報酬
	public static native int continueToGame(boolean state);

}
