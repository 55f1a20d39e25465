/*
 * Forwards pause button clicks to the episode screen's pausePlayback.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * The pause button: pauses the shown episode when it is the one playing.
 */
final class Podcast10015_Episode$PauseClickListener implements View.OnClickListener {
	final Podcast10015_Episode episode;
	Podcast10015_Episode$PauseClickListener(Podcast10015_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onClick(View view) {
		// Whether the shown episode is the one playing is decided in pausePlayback.
		this.episode.pausePlayback();
	}
}
