/*
 * Toggles the episode screen's current-time label once per run.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of the episode screen's current-time label, so it blinks while
 * paused.
 */
final class Podcast10015_Episode$BlinkTask implements Runnable {
	final Podcast10015_Episode episode;
	Podcast10015_Episode$BlinkTask(Podcast10015_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void run() {
		// Does nothing while the label is null, before the layout exists.
		if(this.episode.currentTimeText != null) {
			this.episode.currentTimeText.setVisibility(this.episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
