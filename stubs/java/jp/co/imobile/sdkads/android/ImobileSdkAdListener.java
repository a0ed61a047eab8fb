package jp.co.imobile.sdkads.android;

/**
 * Stand-in for the i-mobile ad SDK: the callbacks of one spot.
 */
public interface ImobileSdkAdListener {
	void onAdReadyCompleted();

	void onAdShowCompleted();

	void onAdCliclkCompleted();

	void onAdCloseCompleted();

	void onFailed(FailNotificationReason reason);
}
