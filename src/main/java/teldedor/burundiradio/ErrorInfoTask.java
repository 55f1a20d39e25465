/*
 * Shows the track-info dialog built from the item alone. It removes dialog 3 and clears the task
 * and pending item. It fills the title and description from the item, with empty artist, album,
 * year and trackInfoShoutcast. It then resets the scroll, shows dialog 2 and logs the event.
 */
package teldedor.burundiradio;

final class ErrorInfoTask implements Runnable {
	final Audio49723 activity;
	final AudioItem item;
	ErrorInfoTask(Audio49723 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.trackInfoTask = null;
		this.activity.pendingTrackItem = null;
		this.activity.trackInfoTitle = this.item.getTitle();
		this.activity.trackInfoArtist = "";
		this.activity.trackInfoAlbum = "";
		this.activity.trackInfoYear = "";
		this.activity.trackInfoShoutcast = "";
		this.activity.trackInfoDescription = this.item.getDescription();
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
