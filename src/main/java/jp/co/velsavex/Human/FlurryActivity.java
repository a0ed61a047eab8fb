/*
 * Base activity that stores the last created instance in me for the static ad calls, and loads the
 * native library named game once, when the class is first initialised.
 */
package jp.co.velsavex.Human;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity of the ad layer: keeps the current activity for the static ad calls and loads
 * the game's native library.
 */
public class FlurryActivity extends Activity {
	/** The activity made last; the static show methods run their UI work on it. */
	protected static Activity me;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
	}
}
