/*
 * Keeps the list screen's seek bar in step with the player while it plays, by posting the screen's
 * updateRunnable again every 1000 ms.
 */
package teldedor.burundiradio;

/**
 * Moves the list screen's seek bar to the player's position, every second while it plays.
 */
final class UpdateRunnable implements Runnable {
	final Podcast10015 podcast;
	UpdateRunnable(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void run() {
		// Does nothing until the service is bound and the seek bar exists, so an early post is
		// harmless.
		if(this.podcast.audioService != null && this.podcast.seekBar != null) {
			this.podcast.seekBar.setProgress(this.podcast.audioService.getPosition());
			if(this.podcast.audioService.isPlaying()) {
				// Posting again only while playing ends the loop on pause or stop. The screen's
				// own field is posted, so it must hold this runnable.
				this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
			}
		}
	}
}
