/*
 * Closes dialog 3 and shows a long toast that the track info is not available, when there is no
 * item to describe.
 */
package teldedor.burundiradio;

import android.widget.Toast;

final class TrackInfoMissingItemRunnable implements Runnable {
	final Podcast10015 podcast;
	TrackInfoMissingItemRunnable(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
