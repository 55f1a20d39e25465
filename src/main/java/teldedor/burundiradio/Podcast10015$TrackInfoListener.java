/*
 * Metadata callback bound to one item. It ends the loading phase and opens dialog 2 with the
 * values it received.
 */
package teldedor.burundiradio;

/**
 * Shows an episode's tags in the list screen's track info dialog.
 */
final class Podcast10015$TrackInfoListener implements MetadataCallback {
	final Podcast10015 podcast;
	final AudioItem item;
	Podcast10015$TrackInfoListener(Podcast10015 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	@Override
	public final void onMetadata(Metadata metadata) {
		// Dialog 3 is the progress dialog that the progress cancel listener also removes.
		this.podcast.removeDialog(3);
		// Cleared so that a later cancel won't touch the finished loader.
		this.podcast.pendingTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year empty; the title and description still come
		// from the item.
		this.podcast.trackInfoArtist = metadata != null ? metadata.getArtist() : "";
		this.podcast.trackInfoAlbum = metadata != null ? metadata.getAlbum() : "";
		this.podcast.trackInfoYear = metadata != null ? metadata.getYear() : "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// The new dialog opens scrolled to the top.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
