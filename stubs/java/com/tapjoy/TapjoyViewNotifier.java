package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK: told when a view opens and closes (type 1 is the full screen ad).
 */
public interface TapjoyViewNotifier {
	void viewWillOpen(int type);

	void viewWillClose(int type);

	void viewDidOpen(int type);

	void viewDidClose(int type);
}
