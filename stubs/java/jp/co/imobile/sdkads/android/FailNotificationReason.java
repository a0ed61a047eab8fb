package jp.co.imobile.sdkads.android;

/**
 * Stand-in for the i-mobile ad SDK: the reasons that its stand-in gives for a failure.
 */
public enum FailNotificationReason {
	/** The spot was not registered. */
	PARAM,
	/** The spot is not ready to show. */
	AD_NOT_READY
}
