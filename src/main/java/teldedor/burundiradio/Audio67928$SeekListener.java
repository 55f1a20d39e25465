/*
 * Turns user drags on Audio67928's seek bar into seeks on the audio service and into label
 * updates. Touch start and stop are ignored.
 */
package teldedor.burundiradio;

import android.widget.SeekBar;

final class Audio67928$SeekListener implements SeekBar.OnSeekBarChangeListener {
	final Audio67928 activity;
	Audio67928$SeekListener(Audio67928 activity) {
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
		// Programmatic updates from the progress runnable also arrive here; only user drags seek
		// or update the label.
		if(fromUser) {
			if(this.activity.audioService != null) {
				if(this.activity.isPlayingThisPlaylist()) {
					// Seeks only while this screen's playlist is the one playing; otherwise the
					// label moves but playback does not.
					this.activity.audioService.seekTo(progress);
				}
				Audio67928.showCurrentTime(this.activity, Audio67928.formatTime(progress));
			}
		}
	}
}
