/*
 * Does the same for Audio49735: removes dialog 3, then shows the long unable_to_get_track_info
 * toast.
 */
package teldedor.burundiradio;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable {
	final Audio49735 activity;
	NoTrackInfoRunnable(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
