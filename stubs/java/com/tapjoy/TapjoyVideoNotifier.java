package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK: told of the video's progress.
 */
public interface TapjoyVideoNotifier {
	void videoComplete();

	void videoError(int statusCode);

	void videoStart();
}
