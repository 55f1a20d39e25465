/*
 * Passes the screen's playSource to playTrack, then logs an analytics play event for Podcast10021.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Plays the shown episode the way the preferences say (stream or download first).
 */
final class Podcast10021_Episode$PlayClickListener implements View.OnClickListener {
	final Podcast10021_Episode episode;
	Podcast10021_Episode$PlayClickListener(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onClick(View v) {
		this.episode.playTrack(this.episode.playSource);
		// Logged only after playTrack returns without throwing.
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast10021");
	}
}
