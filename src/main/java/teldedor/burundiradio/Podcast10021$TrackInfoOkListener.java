/*
 * Clears showingTrackInfo when the button of Podcast10021's track info dialog is pressed.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class Podcast10021$TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast10021 activity;
	Podcast10021$TrackInfoOkListener(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
}
