/*
 * Fallback that clears the Audio49735 screen's lookup state and shows dialog 2 with every tag and
 * stream field blank, then logs the error path. It sets the same fields as the tag and stream
 * callbacks, so the dialog never shows a previous item's values.
 */
package teldedor.burundiradio;

/**
 * When the asset could not be opened, dialog 2 shows only the title and description.
 */
final class Audio49735$TrackInfoErrorRunnable implements Runnable {
	final Audio49735 activity;
	final AudioItem item;
	Audio49735$TrackInfoErrorRunnable(Audio49735 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.infoTask = null;
		this.activity.pendingItem = null;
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
