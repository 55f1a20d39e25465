/*
 * Moves playback only for user drags. Changes made by code, such as ProgressUpdater's, fail the
 * fromUser test.
 */
package teldedor.burundiradio;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio49723 activity;
	SeekListener(Audio49723 activity) {
		this.activity = activity;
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
			if(this.activity.audioService != null) {
				// The time label follows the thumb even when no seek is made because the service
				// isn't playing the playlist.
				if(this.activity.isServicePlayingPlaylist()) {
					this.activity.audioService.seekTo(progress);
				}
				this.activity.setCurrentTime(TimeFormat.format(progress));
			}
		}
	}
}
