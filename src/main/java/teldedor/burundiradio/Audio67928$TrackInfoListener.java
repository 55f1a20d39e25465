/*
 * Audio67928's version of the tag callback. It fills the same fields as Audio49735's, but clears
 * the task, scroll offset and pending item through the screen's static helpers instead of writing
 * them directly.
 */
package teldedor.burundiradio;

/**
 * Fills Audio67928's track info from file tags and shows dialog 2.
 */
final class Audio67928$TrackInfoListener implements MetadataCallback {
	final Audio67928 audio;
	final AudioItem item;
	Audio67928$TrackInfoListener(Audio67928 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	@Override
	public final void onMetadata(Metadata metaData) {
		this.audio.removeDialog( 3 );
		Audio67928.clearTrackInfoTask(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		// Null metadata leaves artist, album and year empty, while the title and description
		// always come from the item.
		this.audio.trackInfoArtist = metaData != null ? metaData.getArtist() : "";
		this.audio.trackInfoAlbum = metaData != null ? metaData.getAlbum() : "";
		this.audio.trackInfoYear = metaData != null ? metaData.getYear() : "";
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio67928.resetScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio67928.clearPendingItem(this.audio);
		this.audio.showDialog( 2 );
		Analytics.logEvent("Audio", "Show Track Info", "MediaMetadata");
	}
}
