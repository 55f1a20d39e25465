/*
 * Builds the track-info content from stream statistics. The title gets the stream description
 * appended, and a five-line summary of status, listener counts and bitrate goes into
 * trackInfoShoutcast. Null or empty stats leave only the item title and an empty summary. Artist,
 * album and year are always blanked, and dialog 2 is shown after dialog 3 is removed.
 */
package teldedor.burundiradio;

final class TrackInfoCallback implements MetadataListener {
	final Audio49723 activity;
	final AudioItem item;
	TrackInfoCallback(Audio49723 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onStreamStats(StreamStats stats) {
		this.activity.removeDialog( 3 );
		this.activity.trackInfoTask = null;
		// The empty case is found by reference comparison with the object StreamStats.empty()
		// returns, not by comparing contents.
		if(stats != null && stats != StreamStats.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if(stats.getDescription().length() > 0) {
				// For example, title T with description D becomes T, two line separators, then D.
				this.activity.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + stats.getDescription();
			}
			else {
				this.activity.trackInfoTitle = this.item.getTitle();
			}
			// Any non-zero status reads as online; only 0 reads as offline.
			String status = this.activity.getString(stats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			String currentListeners = this.activity.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners());
			String peakListeners = this.activity.getString(R.string.metadata_peak_listeners, stats.getPeakListeners());
			String maxListeners = this.activity.getString(R.string.metadata_max_listeners, stats.getMaxListeners());
			String bitrate = this.activity.getString(R.string.metadata_bitrate, stats.getBitrate());
			StringBuilder sb = new StringBuilder();
			// The five parts are joined with the system line separator, with no trailing separator
			// after the bitrate.
			sb.append(status).append(lineSeparator).append(currentListeners).append(lineSeparator).append(peakListeners).append(lineSeparator).append(maxListeners).append(lineSeparator).append(bitrate);
			this.activity.trackInfoShoutcast = sb.toString();
		}
		else {
			this.activity.trackInfoTitle = this.item.getTitle();
			this.activity.trackInfoShoutcast = "";
		}
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.pendingTrackItem = null;
		this.activity.showDialog( 2 );
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
