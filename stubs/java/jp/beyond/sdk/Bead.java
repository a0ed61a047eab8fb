package jp.beyond.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import standin.StandInAd;

/**
 * Stand-in for the Bead ad SDK: a dialog in place of the ad, with only the members the app calls.
 */
public class Bead {
	private static final String TAG = "Bead";
	private final boolean exit;
	private boolean requested;
	private View.OnClickListener onFinish;
	private AlertDialog dialog;

	private Bead(boolean exit) {
		this.exit = exit;
	}

	public static Bead createExitInstance(String beadId) {
		return new Bead(true);
	}

	public static Bead createOptionalInstance(String beadId, int type) {
		return new Bead(false);
	}

	public void requestAd(Activity activity) {
		// Only sets a flag: nothing is fetched, and the bead ID and type given at creation are
		// ignored, unlike the real SDK, which loads the ad for that ID.
		Log.d(TAG, "requestAd " + (exit ? "exit" : "optional"));
		requested = true;
	}

	public void showAd(Activity activity) {
		if (!requested) {
			Log.d(TAG, "showAd before requestAd: nothing shown");
			return;
		}
		if (!exit) {
			dialog = StandInAd.show(activity, TAG, "Bead optional ad", "Close", null);
			return;
		}
		dialog = StandInAd.show(activity, TAG, "Bead exit ad", "Finish", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (onFinish != null) {
					onFinish.onClick(((AlertDialog) d).getButton(which));
				}
			}
		});
	}

	public void setOnFinishClickListener(View.OnClickListener listener) {
		onFinish = listener;
	}

	public void endAd() {
		Log.d(TAG, "endAd " + (exit ? "exit" : "optional"));
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
