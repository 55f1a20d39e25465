/*
 * Runs updateSeekBar only once the audio service is set.
 */
package teldedor.burundiradio;

/**
 * Refreshes the episode screen's seek bar and times from the player; updateSeekBar posts it again
 * a second later while the player plays.
 */
final class Podcast10015_Episode$ProgressRunnable implements Runnable {
	final Podcast10015_Episode episode;
	Podcast10015_Episode$ProgressRunnable(Podcast10015_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void run() {
		// audioService is null before binding, so an early post does nothing.
		if(this.episode.audioService != null) {
			this.episode.updateSeekBar();
		}
	}
}
