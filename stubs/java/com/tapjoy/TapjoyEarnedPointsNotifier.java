package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK: told of points earned.
 */
public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
