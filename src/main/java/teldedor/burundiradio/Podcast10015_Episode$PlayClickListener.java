/*
 * Starts playback in the screen's streamMode and then logs an analytics play event.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * The play button: plays the shown episode in the play mode the preferences set.
 */
final class Podcast10015_Episode$PlayClickListener implements View.OnClickListener {
	final Podcast10015_Episode episode;
	Podcast10015_Episode$PlayClickListener(Podcast10015_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onClick(View view) {
		this.episode.startPlayback(this.episode.streamMode);
		// Logged only after startPlayback returns without throwing.
		Analytics.trackEvent("Podcast Episode", "Play", "Podcast10015");
	}
}
