package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK: told whether the connect succeeded.
 */
public interface TapjoyConnectNotifier {
	void connectSuccess();

	void connectFail();
}
