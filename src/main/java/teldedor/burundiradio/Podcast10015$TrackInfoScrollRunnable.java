/*
 * Restores the track info view's saved vertical offset and always keeps x at 0.
 */
package teldedor.burundiradio;

import android.widget.ScrollView;

final class Podcast10015$TrackInfoScrollRunnable implements Runnable {
	final Podcast10015 podcast;
	final ScrollView view;
	Podcast10015$TrackInfoScrollRunnable(Podcast10015 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}
	@Override
	public final void run() {
		// Reads the offset when it runs, so the latest saved value is used.
		this.view.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
