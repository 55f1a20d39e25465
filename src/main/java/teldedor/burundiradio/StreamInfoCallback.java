/*
 * Stats callback for Radio76894: it closes dialog 3, marks that no lookup is running, builds the
 * title and a five-line listener summary, blanks the tag fields, resets the scroll, then opens
 * dialog 2 and logs 7.html as the source.
 */
package teldedor.burundiradio;

/**
 * Fills Radio76894's track-info fields from a station's stream statistics, removes dialog 3 and
 * shows dialog 2. A null or empty result shows only the title.
 */
final class StreamInfoCallback implements MetadataListener {
	final Radio76894 activity;
	final AudioItem item;
	StreamInfoCallback(Radio76894 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onStreamStats(StreamStats stats) {
		this.activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		// The comparison is by identity with the value StreamStats.empty() returns.
		if(stats != null && stats != StreamStats.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// The title now playing goes below the station's title after a blank line.
			if(stats.getDescription().length() > 0) {
				this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + stats.getDescription();
			}
			else {
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			// Status 0 reads as offline, any other value as online.
			String status = this.activity.getString(stats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			// The lines run status, current and unique listeners, peak, maximum and bitrate,
			// joined by the platform line separator with none at the end.
			this.activity.trackInfoShoutcast = status + lineSeparator
				+ this.activity.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners()) + lineSeparator
				+ this.activity.getString(R.string.metadata_peak_listeners, stats.getPeakListeners()) + lineSeparator
				+ this.activity.getString(R.string.metadata_max_listeners, stats.getMaxListeners()) + lineSeparator
				+ this.activity.getString(R.string.metadata_bitrate, stats.getBitrate());
		}
		else {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		}
		// Statistics hold no artist, album or year, so those fields are cleared on both branches.
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// An offset of 0 opens the dialog at its top.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.trackInfoItem = null;
		this.activity.showDialog(2);
		Analytics.logEvent("Radio", "Show Track Info", "7.html");
	}
}
