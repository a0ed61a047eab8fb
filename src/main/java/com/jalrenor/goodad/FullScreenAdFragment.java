/*
 * Shows a full-screen WebView ad as a fragment laid over the activity's content, and keeps one
 * shared instance in a static field. addFragment attaches the fragment hidden, under a tag built
 * from the activity's hash code. show reveals it and wires the back key and focus loss to close
 * the ad; hide and removeFragment undo this, with all fragment work done on the UI thread. The
 * static close flag links the ad to the activity lifecycle: onStop sets it, and the next onResume
 * then closes the ad and runs conversion checks. show does nothing until the fragment is attached
 * to an activity.
 */
package com.jalrenor.goodad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * fullScreen広告表示を行うフラグメントクラス。<br>
 * activityのライフサイクルが適用されるため、
 * backgroundへの遷移時の処理に注意が必要
 *
 */
public class FullScreenAdFragment extends Fragment{

	/** WebViewにロードさせる空白ページ */
	static final String BLANK_PAGE="about:blank";
	/** フラグメントのタグに被らないように一意に判断するためのコード */
	private static final String IDENTIFICAL_TAG_PRE_CODE="goodAdFullScreenAdFragment";

	/**
	 * Shared instance returned by getInstance. It is set when an instance is created, found by
	 * tag, resumed or given its view, and cleared in onDestroyView and removeInstance.
	 */
	private static FullScreenAdFragment self=null;

	/** クローズ済みフラグ */
	static boolean closeFlg=true;

	/** WebViewのオブジェクト */
	WebView webView = null;

	/**
	 * FullScreenAdFragmentのインスタンス取得
	 * @param activity アクティビティ
	 */
	static FullScreenAdFragment getInstance(Activity activity,boolean allowNotExist){
		// The activity argument is not read. When allowNotExist is false and no instance is
		// shared, the result stays null, and hide relies on that null to skip its work.
		FullScreenAdFragment fsaFragment=null;

		//allowNotExist=falseの場合、当フラグメントが存在しない場合は処理を中断
		if(allowNotExist||self!=null){
			//インスタンスが存在しない場合には再生成してインスタンスを取得
			if(self==null){
				self=new FullScreenAdFragment();
				Util.log("FullScreenAdFragmentの生成",LogType.FRAGMENT);
			}else{
				Util.log("FullScreenAdFragment、Fragmentを使いまわす",LogType.FRAGMENT);
			}
			fsaFragment=self;
		}
		return fsaFragment;
	}
	/**
	 * FullScreenAdFragmentのインスタンス取得
	 * @param activity アクティビティ
	 */
	static FullScreenAdFragment getInstance(Activity activity){
		return getInstance(activity,true);
	}

	/**
	 * FullScreenAdFragmentのタグ定数取得
	 * @param activity アクティビティ
	 */
	static String getFragmentTag(Activity activity){
		String returnValue="";
		//アクティビティがnullの場合,処理を中断
		if(activity==null){
			Util.log("activityがnullです。",LogType.ERROR);
		}else{
			// Example: an activity whose hashCode is 12345 gets the tag
			// goodAdFullScreenAdFragment12345, so each activity looks up only its own fragment.
			returnValue=IDENTIFICAL_TAG_PRE_CODE+""+activity.hashCode();
		}
		return returnValue;
	}

	/**
	 * FullScreenAdFragmentの追加
	 * @param activity アクティビティ
	 */
	static void addFragment(final Activity activity){
		//アクティビティがnullの場合,処理を中断
		if(activity==null){
			Util.log("activityがnullです。",LogType.ERROR);
		}else{
			final String tag=getFragmentTag(activity);
			final FragmentManager fm=activity.getFragmentManager();
			FullScreenAdFragment fragment=(FullScreenAdFragment)fm.findFragmentByTag(tag);
			Util.log("addFragmentの実行:"+(fragment==null), LogType.FRAGMENT);

			/*
			 * 対象のタグでフラグメントを取得、存在した場合は
			 * それを使う。
			 */
			if(fragment!=null){
				// A fragment already registered under this tag becomes the shared instance, and
				// nothing new is added.
				self=fragment;
				Util.log("fragment.isAdded = "+fragment.isAdded(),LogType.FRAGMENT);

			}else{
				/* 当フラグメントが存在しないため、フラグメント自体の追加を行う */

				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Util.log("FullScreenAdFragmentのcontentへの追加:Start.",LogType.DEBUG);
						// The fragment is added to the root content view already hidden, so show
						// only has to reveal it.
						FragmentTransaction ft = fm.beginTransaction();

						FullScreenAdFragment fragment = FullScreenAdFragment.getInstance(activity);
						//フラグメントが既に追加されていないか確認
						if (!fragment.isAdded()) {
							ft.add(android.R.id.content, fragment, tag);
						}
						//追加されたフラグメントを非表示にする
						ft.hide(fragment);

						ft.commit();
						// Clearing the flag after the commit marks the ad as live, so onResume
						// leaves it open until onStop sets the flag again.
						closeFlg=false;
						// Executing at once attaches the fragment and builds its view before this
						// runnable returns, rather than on a later pass of the main loop.
						fm.executePendingTransactions();
						Util.log("FullScreenAdFragmentの追加:End.",LogType.DEBUG);
					}
				});
			}

		}
	}

	@Override
	public void onAttach(Activity activity) {
		Util.log("onAttach",LogType.FRAGMENT);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Util.log("onCreate",LogType.FRAGMENT);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Util.log("onActivityCreated",LogType.FRAGMENT);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		Util.log("onStart",LogType.FRAGMENT);
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resumed fragment restores the shared instance if onDestroyView or removeInstance had
		// cleared it.
		if(self==null){
			Util.log("Fragmentの付け直しを行いました。",LogType.FRAGMENT);
			self=this;
		}

		Util.log("onResume",LogType.FRAGMENT);
		// The flag is still true here if onStop ran after the ad was added. The ad is then treated
		// as having gone to the background: it is closed and conversions are checked.
		if(closeFlg){
			Util.log("広告がバックグラウンドに回っていたため、広告を閉じます。",LogType.INFO);
			final Activity activity=getActivity();
			// The FragmentManager is still resuming its fragments here and refuses the hide's
			// executePendingTransactions, so the close runs right after the resume.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					//広告クローズ
					FullScreenAd.closeFullScreenAd(activity);
				}
			});

			//コンバージョンチェック
			Conversion.checkConversionOnResume(getActivity());
			//コンバージョンチェック
			Conversion.checkConversionPeriodically(getActivity());
		}


	}

	@Override
	public void onPause() {
		Util.log("onPause",LogType.FRAGMENT);
		super.onPause();
	}

	@Override
	public void onStop() {
		Util.log("onStop",LogType.FRAGMENT);
		super.onStop();
		// Setting the flag on stop is what makes the next onResume close the ad.
		closeFlg=true;
	}

	@Override
	public void onDestroyView() {
		Util.log("onDestroyView",LogType.FRAGMENT);
		super.onDestroyView();
		// Clearing the shared instance lets the next getInstance create a fresh fragment.
		self=null;
	}

	@Override
	public void onDestroy() {
		Util.log("onDestroy",LogType.FRAGMENT);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Util.log("onDetach",LogType.FRAGMENT);
		super.onDetach();

		//結果確認を行う
		Interstitial.checkResultActivity(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Util.log("onCreateView",LogType.FRAGMENT);
		Activity activity=getActivity();
		// The WebView becomes the fragment's whole view, so fragment.getView() in show and hide
		// returns it.
		self=this;
		webView=createWebView(activity);
		webView.bringToFront();
		return webView;
	}

	@SuppressLint("SetJavaScriptEnabled") static WebView createWebView(final Activity activity) {
		WebView webView;
		webView = new WebView(activity);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// A transparent background, plus a wide viewport with overview mode, lets the ad page fit
		// its content to the full-screen view.
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		//JS動作有効化
		webView.getSettings().setJavaScriptEnabled(true);
		//キャッシュを使用しない
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		//スクロールバーのスタイル設定
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Together with LOAD_NO_CACHE, clearing the cache makes each load fetch the page again.
		webView.clearCache(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
		webView.setPadding(0, 0, 0, 0);

		//JSのalertからDFPのUUIDを受け取る
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// The alert text is stored as the DFP UUID. Confirming the alert and returning
				// true ends it without showing any dialog.
				Metadata.setDfpUuid(activity,message);
				result.confirm();
				return true;
			}
		});
		webView.setWebViewClient(new InterstitialWebViewClient());
		return webView;

	}
	/**
	 * 広告の表示
	 * @param activity アクティビティ
	 * */
	static void show(final Activity activity) {
		if(activity==null){
			Util.log("activityがnullです。",LogType.ERROR);
		}else{
			// フラグメントのインスタンス生成
			final FullScreenAdFragment fragment=getInstance(activity);
			// getInstance creates a detached instance if none is shared. Such a fragment has no
			// activity, so this runnable does nothing unless addFragment attached the fragment
			// earlier.
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					//処理中にアクティビティが取得できなくなった場合は処理を中断
					if(fragment.getActivity()!=null){
						final FragmentManager fm=activity.getFragmentManager();
						if(fm!=null){
							//画面の向きを固定する
							Interstitial.controlOrientationFix(activity,true);

							//フラグメントを追加済みか確認し、未の場合は追加する
							FullScreenAdFragment.addFragment(activity);

							//フラグメントのトランザクション開始
							FragmentTransaction ft = fm.beginTransaction();

							//フラグメントを表示する
							Util.log("Fragment表示",LogType.FRAGMENT);
							ft.show(fragment);

							//トランザクションのコミット
							ft.commit();


							//保留中のトランザクションを即時実行
							fm.executePendingTransactions();

							// The executePendingTransactions call above has already applied the
							// show, so the WebView exists here. Bringing the root view forward and
							// focusing it lets the key and focus listeners below receive events.
							final View view=fragment.getView();
							//ルートビューを最前面に表示
							View rootView=view.getRootView();
							if(rootView!=null){
								rootView.bringToFront();
							}
							view.requestFocus();
							//デバイスのバックボタンで広告を終了
							view.setOnKeyListener(new View.OnKeyListener() {
								@Override
								public boolean onKey(View v, int keyCode, KeyEvent event) {
									Util.log("ボタンが押下されました。:"+keyCode,LogType.INFO);
									boolean returnFlg=false;

									// Only the back key closes the ad and is consumed; for any
									// other key the listener returns false, leaving the event
									// unconsumed.
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										Util.log("BACKボタンが押下されました。",LogType.INFO);
										FullScreenAd.closeFullScreenAd(activity);
										returnFlg=true;
									}
									return returnFlg;
								}
							});
							view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									Util.log("FocusChangeを確認しました。",LogType.INFO);
									// Losing focus closes the ad just as the back key does, and
									// also runs the result check.
									if (!hasFocus) {
										Util.log("focusが外れたため、広告表示を終了します。",LogType.INFO);
										//クローズ実行
										FullScreenAd.closeFullScreenAd(activity);
										//結果確認を行う
										Interstitial.checkResultActivity(activity);
									}
								}
							});
							//表示カウントの追加
							Metadata.addShowCount(activity);

							//広告表示の起動
							InterstitialWebViewClient.executeJs(activity,"start();");

							//広告キャッシュの削除
							FullScreenAd.deleteAdCache(activity);
							// After the shown ad's cache is deleted, settings are reloaded and a
							// new cache is fetched asynchronously for the next show.
							Util.log("キャッシュを削除",LogType.DEBUG);
							//ミドルサーバー情報の再読み込み
							Metadata.reloadMiddleServerSettings(activity, true);
							//広告キャッシュの再取得
							FullScreenAd.getAdCacheByAsyncTask(activity);
						}

					}

				}
			});
		}

	}

	/**
	 * 広告の非表示
	 * @param activity アクティビティ
	 * */
	static void hide(final Activity activity) {

		Util.log("広告の非表示：Start.",LogType.DEBUG);
		if(activity==null){
			Util.log("activityがnullです。",LogType.ERROR);
		}else{
			// With allowNotExist false, this is null when no instance is shared, and the runnable
			// then skips the hide. The orientation lock below is released even when the ad is no
			// longer showing.
			final FullScreenAdFragment fragment=getInstance(activity,false);

			//向きの固定解除
			Interstitial.controlOrientationFix(activity,false);

			//広告が表示中でない場合は処理を中断
			if(!FullScreenAd.isAdShowing(activity)){
				Util.log("広告表示が既に終了しているため、処理を中断しました。",LogType.WARN);
			}else{
				activity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						//フラグメントが存在し、アクティビティに紐付いているか確認
						if(fragment!=null&&fragment.getActivity()!=null){
							FragmentManager fm=activity.getFragmentManager();
							if(fm!=null){
								//非表示実行
								//フラグメントのトランザクション開始
								FragmentTransaction ft = fm.beginTransaction();
								Util.log("Fragment非表示",LogType.FRAGMENT);
								ft.hide(fragment);
								//トランザクションのコミット
								ft.commit();
								//デバイスのバックボタンリスナを削除
								View view=fragment.getView();
								// The listeners are cleared before the pending hide is executed.
								// This way the focus loss the hide causes does not call
								// closeFullScreenAd a second time.
								view.setOnKeyListener(null);
								//フォーカスチェンジリスナを削除
								view.setOnFocusChangeListener(null);
								//保留中のトランザクションを即時実行
								fm.executePendingTransactions();
							}
						}
					}
				});
			}
		}
	}

	/**
	 * フラグメントの削除
	 * @param activity アクティビティ
	 * */
	static void removeFragment(final Activity activity) {
		if(activity==null){
			Util.log("activityがnullです。",LogType.ERROR);
		}else{
			//UIスレッドで削除を行う
			activity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					Util.log("FullScreenAdFragmentの削除:Start.",LogType.DEBUG);
					FragmentManager fm=activity.getFragmentManager();
					// If no instance is shared, this creates a new, unattached one, which takes
					// the not-added branch and only logs.
					FullScreenAdFragment fragment=FullScreenAdFragment.getInstance(activity);

					//フラグメントがaddされているか確認、removeを行う前に存在可否を判断する
					if (!fragment.isAdded()) {
						Util.log("広告表示枠がaddされていないため、対象のremoveを中断しました。",LogType.WARN);
					}else{
						FragmentTransaction ft = fm.beginTransaction();
						//表示用のフラグメントを削除
						ft.remove(fragment);
						//トランザクションのコミット
						ft.commit();
						// Running the removal at once detaches the fragment before this runnable
						// returns.
						fm.executePendingTransactions();
						Util.log("FullScreenAdFragmentの削除:End.",LogType.DEBUG);
					}
				}
			});
		}
	}
	static void removeInstance(){
		// Dropping the reference makes the next getInstance build a new fragment. It does not
		// detach a fragment that is still attached to its activity.
		self=null;
	}
}
