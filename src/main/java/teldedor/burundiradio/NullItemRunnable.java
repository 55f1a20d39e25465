/*
 * Runnable for Podcast10021 that removes dialog 3 and shows the unable_to_get_track_info toast;
 * both are UI calls, so it runs on the main thread.
 */
package teldedor.burundiradio;

import android.widget.Toast;

final class NullItemRunnable implements Runnable {
	final Podcast10021 activity;
	NullItemRunnable(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Dialog 3 is closed first so it is not left open behind the error toast.
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
