/*
 * Shows optional and exit ads from the Bead, AID, i-mobile and nend SDKs, plus PopAdHelper on some
 * paths, picking the network from type codes read through the shared CheckSplSpfJson instance.
 * onCreate creates the SDK objects and stores them in static fields, so the static show methods
 * can be called without an activity reference. Each public entry point turns a code such as "B",
 * "A", "I" or "N" into a network-specific helper, and each helper posts its SDK call to the UI
 * thread. Four optional entry points share one static timestamp, so together they let through at
 * most one ad every three minutes.
 */
package jp.co.velsavex.Human;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import java.util.Random;

import jp.beyond.sdk.Bead;
import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.live_aid.aid.AdController;

import net.nend.android.NendAdInterstitial;

public class SplashAdActivity extends FlurryActivity {
	private static final String TAG = "SplashAdActivity";
	/**
	 * Set to this instance in onCreate and later passed to PopAdHelper.showAd by the static book
	 * and help methods; it is null until the first onCreate.
	 */
	private static Activity activity = null;
	private static Bead mBeadExit = null;
	private static Bead mBeadOptional = null;
	/**
	 * Kept across activity instances: onCreate creates it only while it is still null, and
	 * onResume and onPause dereference it, so onCreate must have run first.
	 */
	private static AdController _adController;
	private static CheckSplSpfJson cssj;

	/**
	 * Time in milliseconds when the last throttled ad was let through. Because it starts at 0, the
	 * first call always passes: any current time is larger than 0 + 180000.
	 */
	private static long lastAdShown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;

		// Replaced on every onCreate; all static show methods read their type codes from whichever
		// instance was created last.
		cssj = new CheckSplSpfJson(); // CheckSplSpfJson 初期化

		// ----------------------------------------------
		// カスタムスキンの終了ボタン押下用のインスタンスの取得
		mBeadExit = Bead.createExitInstance("YOUR_BEAD_ID");// ここの引数にはダッシュボード
																								// ＞
																								// アプリ詳細
																								// ＞
																								// Bead
																								// ID
																								// の値を設定してください
		// インスタンスに紐づけるUIを指定します.(必須)
		mBeadExit.requestAd(this);

		// ----------------------------------------------
		// 任意表示バナー用のインスタンスの取得
		mBeadOptional = Bead.createOptionalInstance("YOUR_BEAD_ID", 0);// ここの引数にはダッシュボード
																											// ＞
																											// アプリ詳細
																											// ＞
																											// Bead
																											// ID
																											// の値を入れてください
		// インスタンスに紐づけるUIを指定します.(必須)
		mBeadOptional.requestAd(this);

		// 終了ボタン押下時の処理を定義
		mBeadExit.setOnFinishClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both Bead instances are ended first, because killProcess ends the process and
				// nothing after it runs.
				mBeadExit.endAd();
				mBeadOptional.endAd();

				// APPを終了する
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		// アド・アイド
		if (_adController == null) {
			// Created only once per process and then reused by later instances of this activity.
			_adController = new AdController("YOUR_AID_MEDIA_CODE", this);
		}

		// イメイド
		// ----------------------------
		// i-mobile の広告スポットを登録
		// ----------------------------
		ImobileSdkAd.registerSpot(me, "YOUR_IMOBILE_PUBLISHER_ID", "YOUR_IMOBILE_MEDIA_ID", "YOUR_IMOBILE_SPOT_ID");

		// ----------------------------
		// リスナの登録
		ImobileSdkAd.setImobileSdkAdListener("YOUR_IMOBILE_SPOT_ID", new ImobileSdkAdListener() {
			@Override
			public void onAdReadyCompleted() {
				// 広告の準備が整った際のコールバック
				Log.d(TAG, "i-mobile App 正常 コールバック 広告の準備ができました");
			}

			@Override
			public void onAdShowCompleted() {
				// 広告の表示が完了した際のコールバック
				Log.d(TAG, "i-mobile 広告表示完了");
				// Whether the spot is still showable is only logged here; nothing reloads it.
				if (!ImobileSdkAd.isShowAd("YOUR_IMOBILE_SPOT_ID")) {
					Log.d(TAG, "i-mobile 広告準備中");
				}
				Log.d(TAG, "i-mobile App 正常 コールバック 広告が表示されました");
			}

			@Override
			public void onAdCliclkCompleted() {
				// 広告のクリックが完了した際のコールバック
				Log.d(TAG, "i-mobile App 正常 コールバック 広告のがクリックされました");
			}

			@Override
			public void onAdCloseCompleted() {
				Log.d(TAG, "i-mobile App 広告クローズ");
			}

			@Override
			public void onFailed(FailNotificationReason r) {
				// 失敗通知
				Log.d(TAG, "i-mobile App エラーコールバック:" + r.toString());
			}
		});

		// ----------------------------
		// 広告情報取得
		ImobileSdkAd.start("YOUR_IMOBILE_SPOT_ID");

		// NEND 初期化
		NendAdInterstitial.loadAd(this.getApplicationContext(), "YOUR_NEND_API_KEY", 229876);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set the Ad Creative style
		_adController.setCreativeStyle(AdController.CreativeStyle.PLAIN_TEXT);
		// Preloading starts on every resume and stops on every pause, so AID only fetches while
		// the activity is in the foreground.
		_adController.startPreloading();
	}

	@Override
	protected void onPause() {
		super.onPause();

		_adController.stopPreloading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mBeadExit.endAd();
		mBeadOptional.endAd();
		// Releases i-mobile resources along with both Bead instances when the activity is
		// destroyed.
		ImobileSdkAd.activityDestory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed: it shows the exit ad instead of finishing the activity. The
		// process is ended only by the Bead finish listener set in onCreate.
		case KeyEvent.KEYCODE_BACK:
			showExitAd();// 終了広告を表示
			return true;

		}

		// All other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	// オプショナル広告の表示
	public static void showOptionalAd(int adCount) {
		// Throttle check: with lastAdShown at 1000000 and a call at 1100000, 1000000 + 180000 >
		// 1100000, so the call returns and logs a wait of 80000 ms. A call at 1180000 passes and
		// becomes the new lastAdShown, even if no ad follows.
		long thisTime = System.currentTimeMillis();
		long adInterval = 1000 * 60 * 3; // 3分
		if (lastAdShown + adInterval > thisTime) {
			Log.d(TAG, "Don't run boy, no ad this time, wait " + (lastAdShown + adInterval - thisTime) + "ms");
			return;
		} else
			lastAdShown = thisTime;

		Log.d(TAG, "showOptionalAd:" + adCount);

		Log.d(TAG, "adSplashFrequency:" + cssj.getAdSplashFrequencyStr());

		String type = cssj.getSplashTypeStr();
		if (type != null) {
			if (type.equals("B")) {
				showBeadOptionalAd();
			} else if (type.equals("A")) {
				showAidOptionalAd();
			} else if (type.equals("I")) {
				showIMobileOptionalAd();
			} else if (type.equals("N")) {
				showNendOptionalAd();
			} else {
				showBeadOptionalAd();
			}
		}

	}

	public static void showOptionalAdWall() {
		long thisTime = System.currentTimeMillis();
		long adInterval = 1000 * 60 * 3; // 3分
		if (lastAdShown + adInterval > thisTime) {
			Log.d(TAG, "Don't run boy, no ad this time, wait " + (lastAdShown + adInterval - thisTime) + "ms");
			return;
		} else
			lastAdShown = thisTime;

		Log.d(TAG, "showOptionalAdWall");
		Log.d(TAG, "splashTypeWallStr:" + cssj.getSplashTypeWallStr());

		// 広告を何回に1回表示させるか
		int frequencyCount = Integer.parseInt(cssj.getAdSplashFrequencyStr());

		if (frequencyCount == 0) {
			// 一度も広告を表示しない
			return;
		}

		// Same code mapping as showOptionalAd, but driven by the wall type code.
		String type = cssj.getSplashTypeWallStr();
		if (type != null) {
			if (type.equals("B")) {
				showBeadOptionalAd();
			} else if (type.equals("A")) {
				showAidOptionalAd();
			} else if (type.equals("I")) {
				showIMobileOptionalAd();
			} else if (type.equals("N")) {
				showNendOptionalAd();
			} else {
				showBeadOptionalAd();
			}
		}

	}

	public static void showOptionalAdRank() {
		long thisTime = System.currentTimeMillis();
		long adInterval = 1000 * 60 * 3; // 3分
		if (lastAdShown + adInterval > thisTime) {
			Log.d(TAG, "Don't run boy, no ad this time, wait " + (lastAdShown + adInterval - thisTime) + "ms");
			return;
		} else
			lastAdShown = thisTime;
		Log.d(TAG, "showOptionalAdRank");
		Log.d(TAG, "splashTypeRankStr:" + cssj.getSplashTypeRankStr());

		// 広告を何回に1回表示させるか
		int frequencyCount = Integer.parseInt(cssj.getAdSplashFrequencyStr());

		if (frequencyCount == 0) {
			// 一度も広告を表示しない
			return;
		}

		// Same code mapping, driven by the rank type code.
		String type = cssj.getSplashTypeRankStr();
		if (type != null) {
			if (type.equals("B")) {
				showBeadOptionalAd();
			} else if (type.equals("A")) {
				showAidOptionalAd();
			} else if (type.equals("I")) {
				showIMobileOptionalAd();
			} else if (type.equals("N")) {
				showNendOptionalAd();
			} else {
				showBeadOptionalAd();
			}
		}

	}

	public static void showExitAd() {
		// 終了広告の表示
		Log.d(TAG, "showExitAd");

		// Not throttled and does not touch lastAdShown, so every back press can show an exit ad.
		// It uses the same type code as showOptionalAd but calls each network's exit-style show.
		String type = cssj.getSplashTypeStr();
		Log.d(TAG, "type:" + type);
		if (type != null) {
			if (type.equals("B")) {
				showBeadExitAd();
			} else if (type.equals("A")) {
				showAidExitAd();
			} else if (type.equals("I")) {
				showIMobileExitAd();
			} else if (type.equals("N")) {
				showNendExitAd();
			} else {
				showBeadExitAd();
			}
		}
	}

	public static void _showAdSplashBook() {

		long thisTime = System.currentTimeMillis();
        long adInterval = 1000 * 60 * 3; // 3分
        // The same three-minute window shared with the optional, wall and rank methods.
        if (lastAdShown + adInterval > thisTime) {
            Log.d(TAG, "Don't run boy, no ad this time, wait " + (lastAdShown + adInterval - thisTime) + "ms");
            return;
        } else
            lastAdShown = thisTime;

        // A/P/APに応じて表示する広告が変わる
        String type = cssj.getsplashTypeBookStr();
        // Codes compare case-insensitively. A shows AID, P shows PopAdHelper with the stored
        // activity, and AP picks one of the two at random. Any other code, or null, shows nothing;
        // there is no Bead fallback here.
        if (type != null) {
            if (type.equalsIgnoreCase("A")) {
                showAidOptionalAd();
            } else if (type.equalsIgnoreCase("P")) {
                PopAdHelper.showAd(activity);
            } else if (type.equalsIgnoreCase("AP")) {
                String aidRateStr = cssj.getaidRateStr();
                // aid出現率のintデータ
                int aidRate = 50;
                // aidRate stays at 50 when the rate string is null or not a number; a parse
                // failure is only printed.
                if (aidRateStr != null) {
                    try {
                        aidRate = Integer.parseInt(aidRateStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Random rand = new Random();
                // nextInt(100) returns 0 to 99, so aidRate is the percent chance of AID. With 30,
                // draws 0 to 29 pick AID and 30 to 99 pick PopAdHelper. A rate of 0 or less always
                // picks PopAdHelper, and 100 or more always picks AID.
                if (rand.nextInt(100) < aidRate) {
                    showAidOptionalAd();
                } else {
                    PopAdHelper.showAd(activity);
                }
            }
        }
    }

    /**
     * Same selection as the book method, but with no three-minute check and no update of
     * lastAdShown, so a help ad can show on every call.
     */
    public static void _showAdSplashHelp() {
        String type = cssj.getsplashTypeHelpStr();
        Log.v("NativeHuman", "showAdSplashHelp:" + type);
        if (type != null) {
            if (type.equalsIgnoreCase("A")) {
                showAidOptionalAd();
            } else if (type.equalsIgnoreCase("P")) {
                PopAdHelper.showAd(activity);
            } else if (type.equalsIgnoreCase("AP")) {
                String aidRateStr = cssj.getaidRateStr();
                // aid出現率のintデータ
                int aidRate = 50;
                if (aidRateStr != null) {
                    try {
                        aidRate = Integer.parseInt(aidRateStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Random rand = new Random();
                // Same percent split as the book method: aidRate out of 100 draws go to AID.
                if (rand.nextInt(100) < aidRate) {
                    Log.v("XXXXX", "RandomAd AID");
                    showAidOptionalAd();
                } else {
                    Log.v("XXXXX", "RandomAd POPAD");
                    PopAdHelper.showAd(activity);
                }
            }
        }
    }

	/**
	 * 任意表示用POPバナーを表示します。
	 */
	public static void showBeadOptionalAd() {
		// The Runnable reads mBeadOptional when it runs, so onCreate must already have created it.
		me.runOnUiThread(new Runnable() {
			public void run() {
				mBeadOptional.showAd(me);
			}
		});
	}

	/**
	 * 終了時用のBead広告を表示します。
	 */
	public static void showBeadExitAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {

				// Shows the exit skin whose finish button runs the listener set in onCreate.
				mBeadExit.showAd(me);
			}
		});
	}

	/**
	 * アイド広告表示、任意表示
	 */
	public static void showAidOptionalAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {
				// ON_DEMAND is the optional dialog type; the exit path uses ON_EXIT with the same
				// controller.
				_adController.showDialog(AdController.DialogType.ON_DEMAND);
			}
		});
	}

	/**
	 * アイド広告表示、終了時広告表示
	 */
	public static void showAidExitAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {
				_adController.showDialog(AdController.DialogType.ON_EXIT);
			}
		});
	}

	/**
	 * イメイド広告表示、任意表示
	 */
	public static void showIMobileOptionalAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {
				// The plain showAd is used for optional ads; the exit path calls showAdforce on
				// the same spot.
				ImobileSdkAd.showAd(me, "YOUR_IMOBILE_SPOT_ID");
			}
		});
	}

	/**
	 * イメイド広告表示、終了時広告表示
	 */
	public static void showIMobileExitAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {
				// Uses showAdforce, where the optional path uses showAd on the same spot.
				ImobileSdkAd.showAdforce(me, "YOUR_IMOBILE_SPOT_ID");
			}
		});
	}

	/**
	 * NEND広告表示、任意表示
	 */
	public static void showNendOptionalAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {
				// Shows the interstitial whose loading onCreate started with loadAd.
				NendAdInterstitial.showAd(me);
			}
		});
	}

	public static void showNendExitAd() {
		me.runOnUiThread(new Runnable() {
			public void run() {
				// The exit path uses showFinishAd rather than the plain interstitial showAd.
				NendAdInterstitial.showFinishAd(me);
			}
		});
	}

}
