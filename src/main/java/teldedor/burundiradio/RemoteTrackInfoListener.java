/*
 * Audio67928's callback for the status-page loader: it builds the title and the listener summary
 * from StreamStats, sets the other track-info fields, shows the dialog and logs 7.html as the
 * source.
 */
package teldedor.burundiradio;

/**
 * Fills Audio67928's track info from stream statistics, removes dialog 3 and shows dialog 2.
 */
final class RemoteTrackInfoListener implements MetadataListener {
	final Audio67928 audio;
	final AudioItem item;
	RemoteTrackInfoListener(Audio67928 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
	public final void onStreamStats(StreamStats stats) {
		this.audio.removeDialog( 3 );
		Audio67928.clearTrackInfoTask(this.audio);
		// A null or empty result shows only the title.
		if(stats != null && stats != StreamStats.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty stream description goes under the title after a blank line: title T and
			// description D give T, two separators, then D.
			if(stats.getDescription().length() > 0) {
				this.audio.trackInfoTitle = this.item.getTitle() + newline + newline + stats.getDescription();
			}
			else {
				this.audio.trackInfoTitle = this.item.getTitle();
			}
			// Any non-zero status reads as online; 0 reads as offline.
			String status = this.audio.getString(stats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			// Five lines joined by the platform separator: status, current and unique listeners,
			// peak, maximum and bitrate.
			this.audio.trackInfoShoutcast = status + newline
				+ this.audio.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + newline
				+ this.audio.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + newline
				+ this.audio.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + newline
				+ this.audio.getString(R.string.metadata_bitrate, stats.getBitrate());
		}
		else {
			this.audio.trackInfoTitle = this.item.getTitle();
			this.audio.trackInfoShoutcast = "";
		}
		// Stream statistics carry no tags, so the tag fields are blanked on both branches.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio67928.resetScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio67928.clearPendingItem(this.audio);
		this.audio.showDialog( 2 );
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
