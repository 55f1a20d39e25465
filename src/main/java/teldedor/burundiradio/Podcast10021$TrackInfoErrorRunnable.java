/*
 * Fallback for a failed tag read: it closes dialog 3 and opens dialog 2 with empty fields.
 */
package teldedor.burundiradio;

/**
 * Shown when Podcast10021 could not open an item for its tags: dialog 2 with only the title.
 */
final class Podcast10021$TrackInfoErrorRunnable implements Runnable {
	final Podcast10021 activity;
	final AudioItem item;
	Podcast10021$TrackInfoErrorRunnable(Podcast10021 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		this.activity.trackTitle = this.item.getTitle();
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackYear = "";
		this.activity.trackShoutcast = "";
		// The item's description is not used here; only the title is shown.
		this.activity.trackDescription = "";
		// The flag is set before showDialog, as on the success path.
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
