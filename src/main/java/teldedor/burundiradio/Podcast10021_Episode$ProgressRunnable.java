/*
 * Keeps the episode screen's seek bar and time text following the service; one post starts a loop
 * that ends by itself once the service stops playing.
 */
package teldedor.burundiradio;

/**
 * Puts the service position on Podcast10021_Episode's seek bar and time text, every second while
 * the service plays the shown episode.
 */
final class Podcast10021_Episode$ProgressRunnable implements Runnable {
	final Podcast10021_Episode episode;
	Podcast10021_Episode$ProgressRunnable(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void run() {
		if(this.episode.audioService != null && this.episode.seekBar != null && this.episode.isCurrentTrackPlaying()) {
			int position = this.episode.audioService.getPosition();
			// A position of 0 or less, such as -1, leaves the bar and the text as they are.
			if(position > 0) {
				this.episode.seekBar.setProgress(position);
				this.episode.setCurrentTimeText(TimeFormat.format(position));
			}
			if(this.episode.audioService.isPlaying()) {
				this.episode.seekBar.postDelayed(this, 1000L);
			}
		}
	}
}
