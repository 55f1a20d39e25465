package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of Podcast10021_Episode's current-time label.
 */
final class TimerCallback implements Runnable {
	final Podcast10021_Episode episode;
	TimerCallback(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void run() {
		if(this.episode.currentTimeText != null) {
			this.episode.currentTimeText.setVisibility(this.episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
