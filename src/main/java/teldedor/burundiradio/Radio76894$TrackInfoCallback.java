/*
 * Metadata callback for a Radio76894 track: it closes dialog 3, copies the item's title and
 * description plus the tags into the activity's track-info fields, then opens dialog 2 and logs
 * the event.
 */
package teldedor.burundiradio;

/**
 * Fills Radio76894's track info from file tags. A null result shows only the title and
 * description.
 */
final class Radio76894$TrackInfoCallback implements MetadataCallback {
	final Radio76894 activity;
	final AudioItem item;
	Radio76894$TrackInfoCallback(Radio76894 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onMetadata(Metadata metaData) {
		this.activity.removeDialog(3);
		// Clearing trackInfoTask marks that no lookup is running.
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = metaData != null ? metaData.getArtist() : "";
		this.activity.trackInfoAlbum = metaData != null ? metaData.getAlbum() : "";
		this.activity.trackInfoYear = metaData != null ? metaData.getYear() : "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// The scroll offset is reset so the new dialog opens at its top rather than at the
		// previous offset.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.trackInfoItem = null;
		this.activity.showDialog(2);
		Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
