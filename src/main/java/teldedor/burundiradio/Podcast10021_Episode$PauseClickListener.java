/*
 * Forwards pause button clicks to Podcast10021_Episode's pausePlayback.
 */
package teldedor.burundiradio;

import android.view.View;

final class Podcast10021_Episode$PauseClickListener implements View.OnClickListener {
	final Podcast10021_Episode episode;
	Podcast10021_Episode$PauseClickListener(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onClick(View v) {
		this.episode.pausePlayback();
	}
}
