package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK: told whether a full screen ad is ready.
 */
public interface TapjoyFullScreenAdNotifier {
	void getFullScreenAdResponse();

	void getFullScreenAdResponseFailed(int error);
}
