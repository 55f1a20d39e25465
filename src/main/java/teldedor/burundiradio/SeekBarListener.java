/*
 * Seek-bar listener for Podcast10021_Episode that reacts only to user changes, sending the new
 * position to the service, to the cache, or only to the time text.
 */
package teldedor.burundiradio;

import android.widget.SeekBar;

/**
 * A drag seeks the service when it plays the shown episode, else stores the position that the next
 * play starts from.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast10021_Episode episode;
	SeekBarListener(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}
	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		if(fromUser) {
			// When the shown episode isn't playing and no cache exists, only the time text
			// changes.
			if(this.episode.isCurrentTrackPlaying()) {
				this.episode.audioService.seekTo(progress);
			}
			else if(this.episode.audioCache != null) {
				this.episode.audioCache.setSize(this.episode.getCurrentUri(), progress);
			}
			this.episode.setCurrentTimeText(TimeFormat.format(progress));
		}
	}
}
