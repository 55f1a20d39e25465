/*
 * Each run reads the position once, writes it to the bar and the label, then re-posts
 * refreshRunnable on the seek bar, so a single post starts a loop that ends when playback stops.
 */
package teldedor.burundiradio;

/**
 * Puts the service position on Podcast10021's seek bar and time label, every second while playing.
 */
final class RefreshRunnable implements Runnable {
	final Podcast10021 activity;
	RefreshRunnable(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		if(this.activity.audioService != null && this.activity.seekBar != null) {
			int progress = this.activity.audioService.getPosition();
			this.activity.seekBar.setProgress(progress);
			if(this.activity.timeCurrentView != null) {
				// A position of -1 is shown as 0:00.
				this.activity.timeCurrentView.setText(progress != -1 ? TimeFormat.format(progress) : "0:00");
			}
			if(this.activity.audioService.isPlaying()) {
				this.activity.seekBar.postDelayed(this.activity.refreshRunnable, 1000L);
			}
		}
	}
}
