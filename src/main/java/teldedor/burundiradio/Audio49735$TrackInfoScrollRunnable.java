/*
 * Holds a screen and a scroll view and, when run, scrolls the view to trackInfoScrollY. The
 * track-info callbacks set that offset to 0 for each new item.
 */
package teldedor.burundiradio;

import android.widget.ScrollView;

final class Audio49735$TrackInfoScrollRunnable implements Runnable {
	final Audio49735 activity;
	final ScrollView view;
	Audio49735$TrackInfoScrollRunnable(Audio49735 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public final void run() {
		// Restores the saved vertical offset.
		this.view.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
