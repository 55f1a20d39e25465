/*
 * Copies the service's position into the seek bar and the time label. While the service is
 * playing, it posts activity.seekUpdater on the seek bar one second later, so ticking stops once
 * playback stops.
 */
package teldedor.burundiradio;

final class ProgressUpdater implements Runnable {
	final Audio49723 activity;
	ProgressUpdater(Audio49723 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		if(this.activity.audioService != null) {
			if(this.activity.seekBar != null) {
				int progress = this.activity.audioService.getPosition();
				// A position of -1 shows 0:00 but is still written to the seek bar as -1.
				if(progress != -1) {
					this.activity.seekBar.setProgress(progress);
					this.activity.setCurrentTime(TimeFormat.format(progress));
				}
				else {
					this.activity.seekBar.setProgress(progress);
					this.activity.setCurrentTime("0:00");
				}
				if(this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
				}
			}
			else {
			}
		}
	}
}
