/*
 * Reads the position from the bound audio service, then reposts itself on the seek bar while
 * playback continues. The updates stop once playback stops, and a new post is needed to restart
 * them.
 */
package teldedor.burundiradio;

/**
 * Moves Audio67928's seek bar and time label to the service's position, every second while
 * playing.
 */
final class Audio67928$ProgressRunnable implements Runnable {
	final Audio67928 audio;
	Audio67928$ProgressRunnable(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void run() {
		if(this.audio.audioService != null && this.audio.seekBar != null) {
			int progress = this.audio.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the label shows 0:00.
			this.audio.seekBar.setProgress(progress);
			Audio67928.showCurrentTime(this.audio, progress != -1 ? Audio67928.formatTime(progress) : "0:00");
			if(this.audio.audioService.isPlaying()) {
				// Reposts the screen's progressRunnable field, not this instance, so replacing
				// that field changes which runnable runs next.
				this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000L);
			}
		}
	}
}
