/*
 * Each run samples the position once and then re-posts progressUpdater on the seek bar; once the
 * service stops playing no post is made and the loop ends.
 */
package teldedor.burundiradio;

/**
 * Moves Audio49735's seek bar and time label to the service's position, every second while
 * playing.
 */
final class SeekBarUpdater implements Runnable {
	final Audio49735 activity;
	SeekBarUpdater(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Without a service or a seek bar nothing is done, and the loop stops.
		if(this.activity.audioService != null && this.activity.seekBar != null) {
			int progress = this.activity.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the label shows 0:00.
			this.activity.seekBar.setProgress(progress);
			this.activity.setCurrentTime(progress != -1 ? TimeFormat.format(progress) : "0:00");
			if(this.activity.audioService.isPlaying()) {
				this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
			}
		}
	}
}
