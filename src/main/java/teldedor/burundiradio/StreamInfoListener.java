/*
 * Collects a live stream's statistics once they arrive and opens the track info dialog with them.
 * The caller gives it the screen and the item it was asked about. onStreamStats fills the screen's
 * track-info fields, which the dialog reads when it is built, then swaps dialog 3 for dialog 2.
 */
package teldedor.burundiradio;

/**
 * Shows a live stream's statistics in the list screen's track info dialog.
 */
final class StreamInfoListener implements MetadataListener {
	final Podcast10015 podcast;
	final AudioItem item;
	StreamInfoListener(Podcast10015 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	@Override
	public final void onStreamStats(StreamStats stats) {
		// Dialog 3 goes before dialog 2 opens, and pendingTask is cleared so the finished fetch is
		// not cancelled later.
		this.podcast.removeDialog(3);
		this.podcast.pendingTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		// A null stats gives an empty line, so the dialog never gets a null.
		this.podcast.trackInfoShoutcast = stats != null ? stats.getDescription() : "";
		// Tags do not apply to a stream; clearing them keeps an earlier file's values off this
		// dialog.
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// The text starts at the top, not where a previous dialog was scrolled to.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
