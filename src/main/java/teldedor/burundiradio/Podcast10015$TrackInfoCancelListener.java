/*
 * Clears showingTrackInfo when the track info dialog is cancelled, for example with the back
 * button.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class Podcast10015$TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast10015 podcast;
	Podcast10015$TrackInfoCancelListener(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.podcast.showingTrackInfo = false;
	}
}
