package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Part of the ad SDK stand-ins in stubs/java, not of any SDK: the plain dialog that each
 * stand-in shows in place of its ad, logged under the network's tag.
 */
public class StandInAd {
	/** Logs the title and shows it as a dialog with one button. */
	public static AlertDialog show(Context context, String tag, String title, String button,
			DialogInterface.OnClickListener onButton) {
		Log.d(tag, title);
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage("Stand-in ad").setPositiveButton(button, onButton).create();
		dialog.show();
		return dialog;
	}

	/** An exit ad: its button finishes the activity. */
	public static AlertDialog showExit(final Activity activity, String tag, String title) {
		return show(activity, tag, title, "Finish", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
	}
}
