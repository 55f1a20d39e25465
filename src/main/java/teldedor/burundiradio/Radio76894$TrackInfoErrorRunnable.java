/*
 * Runs when an asset's descriptor cannot be opened: it closes dialog 3, clears the task and the
 * pending item, blanks every tag field and the stream text, and opens dialog 2.
 */
package teldedor.burundiradio;

/**
 * Radio76894's fallback when an asset could not be opened: dialog 2 with only the title and
 * description.
 */
final class Radio76894$TrackInfoErrorRunnable implements Runnable {
	final Radio76894 activity;
	final AudioItem item;
	Radio76894$TrackInfoErrorRunnable(Radio76894 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		this.activity.trackInfoItem = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		// An offset of 0 makes the new dialog open at its top.
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
