package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK: told the balance after a spend.
 */
public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
