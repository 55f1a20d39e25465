/*
 * Runnable for Radio76894; both steps are UI calls, so it must run on the main thread.
 */
package teldedor.burundiradio;

import android.widget.Toast;

/**
 * Radio76894 had no item to show track info for: closes dialog 3 and says so.
 */
final class MissingTrackInfoRunnable implements Runnable {
	final Radio76894 activity;
	MissingTrackInfoRunnable(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Removed rather than dismissed, so the dialog is rebuilt the next time it is shown.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
