/*
 * Toggles Podcast10021_Episode's current-time label once per run.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of Podcast10021_Episode's current-time label.
 */
final class Podcast10021_Episode$BlinkTask implements Runnable {
	final Podcast10021_Episode episode;
	Podcast10021_Episode$BlinkTask(Podcast10021_Episode episode) {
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
