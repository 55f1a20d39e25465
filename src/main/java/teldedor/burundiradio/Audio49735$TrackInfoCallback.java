/*
 * Receives stream statistics for one AudioItem and turns them into the text fields of its
 * Audio49735 screen before opening dialog 2. It first closes dialog 3 and drops infoTask. It then
 * fills the title and status text from the stats, or from the item alone. Last, it clears the tag
 * fields and marks the dialog as showing.
 */
package teldedor.burundiradio;

/**
 * Same stream-stats handling as TrackInfoCallback, but for Audio49735.
 */
final class Audio49735$TrackInfoCallback implements MetadataListener {
	final Audio49735 screen;
	final AudioItem item;
	Audio49735$TrackInfoCallback(Audio49735 activity, AudioItem audioItem) {
		screen = activity;
		item = audioItem;
	}
	@Override
	public final void onStreamStats(StreamStats stats) {
		screen.removeDialog(3);
		screen.infoTask = null;
		// Identity comparison with the shared empty instance. A null or empty result shows only
		// the title.
		if(stats != null && stats != StreamStats.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty description goes below the title after a blank line.
			if(stats.getDescription().length() > 0) {
				screen.trackInfoTitle = item.getTitle() + newline + newline + stats.getDescription();
			}
			else {
				screen.trackInfoTitle = item.getTitle();
			}
			// Any non-zero status counts as online.
			String status = screen.getString(stats.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
			// Current and unique listeners fill one format string, while peak, max and bitrate
			// each take one value. That gives five lines, joined by the platform line separator
			// after the status line.
			String listeners = screen.getString(R.string.metadata_current_listeners, stats.getCurrentListeners(), stats.getUniqueListeners());
			String listenersPeak = screen.getString(R.string.metadata_peak_listeners, stats.getPeakListeners());
			String listenersMax = screen.getString(R.string.metadata_max_listeners, stats.getMaxListeners());
			String bitrate = screen.getString(R.string.metadata_bitrate, stats.getBitrate());
			StringBuilder sb = new StringBuilder();
			sb.append(status).append(newline).append(listeners).append(newline).append(listenersPeak).append(newline).append(listenersMax).append(newline).append(bitrate);
			screen.trackInfoShoutcast = sb.toString();
		}
		else {
			screen.trackInfoTitle = item.getTitle();
			screen.trackInfoShoutcast = "";
		}
		// Stream stats carry no tags, so these fields are always cleared.
		screen.trackInfoArtist = "";
		screen.trackInfoAlbum = "";
		screen.trackInfoYear = "";
		screen.trackInfoDescription = item.getDescription();
		// The scroll offset goes back to the top, so the dialog does not reuse the previous item's
		// position.
		screen.trackInfoScrollY = 0;
		screen.showingTrackInfo = true;
		// The lookup for the pending item is finished, so it is dropped before the dialog opens.
		screen.pendingItem = null;
		screen.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "7.html");
	}
}
