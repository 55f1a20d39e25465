/*
 * Seek-bar listener for Podcast10015_Episode that acts only on user changes, so programmatic
 * setProgress calls pass through without seeking.
 */
package teldedor.burundiradio;

import android.widget.SeekBar;

/**
 * A drag of the episode screen's seek bar seeks the player when it is on the shown episode; the
 * time label follows either way, and a stopped episode starts from there.
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast10015_Episode episode;
	SeekChangeListener(Podcast10015_Episode episode) {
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
			AudioService audioService = this.episode.audioService;
			// Three checks confirm that the service is playing this episode: a service exists, its
			// playlist id is one of this playlist's ids, and its track index equals currentTrack;
			// otherwise no seek happens.
			if(audioService != null && this.episode.playlist != null
					&& this.episode.playlist.hasId(audioService.getPlaylistId())
					&& audioService.getTrackIndex() == this.episode.currentTrack) {
				audioService.seekTo(progress);
			}
			this.episode.setCurrentTime(TimeFormat.format(progress));
		}
	}
}
