/*
 * Posted to Audio67928 when a track's asset could not be read. It closes dialog 3, clears the
 * activity's pending task and item, fills the info fields, and opens dialog 2 with
 * showingTrackInfo set.
 */
package teldedor.burundiradio;

/**
 * When the asset could not be opened, dialog 2 shows only the title and description.
 */
final class InfoErrorRunnable implements Runnable {
	final Audio67928 audio;
	final AudioItem item;
	InfoErrorRunnable(Audio67928 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
	public final void run() {
		// removeDialog also forgets the dialog, so it is rebuilt the next time it is shown.
		this.audio.removeDialog(3);
		Audio67928.clearTrackInfoTask(this.audio);
		Audio67928.clearPendingItem(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		// Set to blank so that no value from the previously shown track remains.
		this.audio.trackInfoArtist = "";
		this.audio.trackInfoAlbum = "";
		this.audio.trackInfoYear = "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio67928.resetScrollY(this.audio);
		// Set before showDialog so the flag matches the open dialog; OkListener resets it.
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
		Analytics.logEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
