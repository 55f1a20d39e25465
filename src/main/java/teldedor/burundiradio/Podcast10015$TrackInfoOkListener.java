/*
 * Clears showingTrackInfo when the track info dialog's button is pressed.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class Podcast10015$TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast10015 podcast;
	Podcast10015$TrackInfoOkListener(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.podcast.showingTrackInfo = false;
	}
}
