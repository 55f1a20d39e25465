/*
 * Seek-bar listener for Audio49735 that ignores the start and stop of touch tracking; each user
 * change seeks the service at once while the activity plays its playlist.
 */
package teldedor.burundiradio;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Audio49735 activity;
	SeekBarChangeListener(Audio49735 activity) {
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
		// Only user drags seek the service; the label updates either way.
		if(fromUser && this.activity.audioService != null) {
			// When the service is not on this playlist, only the time label moves.
			if(this.activity.isPlayingPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}
			this.activity.setCurrentTime(TimeFormat.format(progress));
		}
	}
}
