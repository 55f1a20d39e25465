/*
 * Stats callback for Podcast10021's track info: title and description are first set from the item,
 * a usable result then extends the title and builds the listener summary, and finally the info
 * task and pending item are cleared and dialog 2 opens.
 */
package teldedor.burundiradio;

/**
 * Fills Podcast10021's track-info fields from stream statistics, removes dialog 3 and shows dialog
 * 2.
 */
final class ShowInfoCallback implements MetadataListener {
	final Podcast10021 activity;
	final AudioItem item;
	ShowInfoCallback(Podcast10021 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onStreamStats(StreamStats stats) {
		this.activity.removeDialog(3);
		this.activity.trackTitle = this.item.getTitle();
		this.activity.trackDescription = this.item.getDescription();
		// A null result, or the value StreamStats.empty() returns (compared by identity), takes
		// the else branch and keeps only the item's own title.
		if(stats != null && stats != StreamStats.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With description D the title becomes the title, two separators, then D; an empty D
			// keeps the plain title set above.
			if(stats.getDescription().length() > 0) {
				this.activity.trackTitle = this.item.getTitle() + lineSeparator + lineSeparator + stats.getDescription();
			}
			// Any non-zero status reads as online.
			String status = this.activity.getString(stats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			String currentListeners = this.activity.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners());
			String peakListeners = this.activity.getString(R.string.metadata_peak_listeners, stats.getPeakListeners());
			String maxListeners = this.activity.getString(R.string.metadata_max_listeners, stats.getMaxListeners());
			String bitrate = this.activity.getString(R.string.metadata_bitrate, stats.getBitrate());
			StringBuilder sb = new StringBuilder();
			// Status, current with unique listeners, peak, maximum and bitrate, one per line with
			// no trailing separator.
			sb.append(status).append(lineSeparator).append(currentListeners).append(lineSeparator).append(peakListeners).append(lineSeparator).append(maxListeners).append(lineSeparator).append(bitrate);
			this.activity.trackShoutcast = sb.toString();
		}
		else {
			this.activity.trackShoutcast = "";
		}
		// Stream stats carry no tags, so artist, album and year are always cleared.
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackYear = "";
		this.activity.infoTask = null;
		this.activity.trackInfoItem = null;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
