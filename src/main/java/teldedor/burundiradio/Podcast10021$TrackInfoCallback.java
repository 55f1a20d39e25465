/*
 * Metadata callback for one item. It closes the progress dialog, copies the values into
 * Podcast10021's fields, clears the pending task and item, and then opens dialog 2.
 */
package teldedor.burundiradio;

/**
 * Fills Podcast10021's track info from file tags. A null result shows only the title and
 * description.
 */
final class Podcast10021$TrackInfoCallback implements MetadataCallback {
	final Podcast10021 activity;
	final AudioItem item;
	Podcast10021$TrackInfoCallback(Podcast10021 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onMetadata(Metadata metaData) {
		// Dialog 3 is removed before dialog 2 is shown.
		this.activity.removeDialog(3);
		this.activity.trackTitle = this.item.getTitle();
		this.activity.trackDescription = this.item.getDescription();
		// Title and description always come from the item; only the tags depend on the result.
		if(metaData != null) {
			this.activity.trackArtist = metaData.getArtist();
			this.activity.trackAlbum = metaData.getAlbum();
			this.activity.trackYear = metaData.getYear();
		}
		else {
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackYear = "";
		}
		// File metadata has no stream stats, so this text is always empty.
		this.activity.trackShoutcast = "";
		// Both are cleared before the dialog opens, marking the request as finished.
		this.activity.infoTask = null;
		this.activity.trackInfoItem = null;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
