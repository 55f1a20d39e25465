/*
 * Fills the activity's track-info fields from metadata read for an item, removing dialog 3 first
 * and then showing dialog 2. A null result gives an empty artist, album and year.
 * trackInfoShoutcast is always emptied and the scroll reset to 0. The title and description always
 * come from the item, not from the metadata.
 */
package teldedor.burundiradio;

final class MetadataInfoCallback implements MetadataCallback {
	final Audio49723 activity;
	final AudioItem item;
	MetadataInfoCallback(Audio49723 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void onMetadata(Metadata metaData) {
		this.activity.removeDialog( 3 );
		this.activity.trackInfoTask = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		if(metaData != null) {
			this.activity.trackInfoArtist = metaData.getArtist();
			this.activity.trackInfoAlbum = metaData.getAlbum();
			this.activity.trackInfoYear = metaData.getYear();
		}
		else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.pendingTrackItem = null;
		this.activity.showDialog( 2 );
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
