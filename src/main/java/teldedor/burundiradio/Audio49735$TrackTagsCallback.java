/*
 * Called with tag metadata for one AudioItem. It closes dialog 3, drops infoTask, and copies
 * artist, album and year from the metadata, using empty text for all three when the metadata is
 * null.
 */
package teldedor.burundiradio;

/**
 * Fills Audio49735's track info from file tags and shows dialog 2.
 */
final class Audio49735$TrackTagsCallback implements MetadataCallback {
	final Audio49735 activity;
	final AudioItem item;
	Audio49735$TrackTagsCallback(Audio49735 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onMetadata(Metadata metaData) {
		this.activity.removeDialog( 3 );
		this.activity.infoTask = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = metaData != null ? metaData.getArtist() : "";
		this.activity.trackInfoAlbum = metaData != null ? metaData.getAlbum() : "";
		this.activity.trackInfoYear = metaData != null ? metaData.getYear() : "";
		// Stream text is blanked because this path carries no stream stats, so nothing from an
		// earlier stream lookup remains.
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.pendingItem = null;
		this.activity.showDialog( 2 );
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
