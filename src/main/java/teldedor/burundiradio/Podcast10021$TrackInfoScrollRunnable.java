/*
 * Keeps the view to scroll and reads the offset from the activity when it runs, so the latest
 * saved value applies.
 */
package teldedor.burundiradio;

import android.widget.ScrollView;

final class Podcast10021$TrackInfoScrollRunnable implements Runnable {
	final Podcast10021 activity;
	final ScrollView view;
	Podcast10021$TrackInfoScrollRunnable(Podcast10021 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public final void run() {
		// Restores the saved vertical offset of the track info.
		this.view.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
