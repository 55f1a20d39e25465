/*
 * Opens the track info dialog with the item's own title and description when its tags could not be
 * read. All tag fields are set to empty so values from an earlier item do not show. Dialog 3 is
 * removed before dialog 2 is shown.
 */
package teldedor.burundiradio;

/**
 * Shows the list screen's track info dialog with the title only, when the asset could not be read.
 */
final class TrackInfoLoadErrorRunnable implements Runnable {
	final Podcast10015 podcast;
	final AudioItem item;
	TrackInfoLoadErrorRunnable(Podcast10015 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	@Override
	public final void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
	}
}
