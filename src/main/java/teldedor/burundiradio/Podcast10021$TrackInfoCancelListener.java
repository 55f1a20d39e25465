/*
 * Clears showingTrackInfo when Podcast10021's track info dialog is cancelled.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class Podcast10021$TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast10021 activity;
	Podcast10021$TrackInfoCancelListener(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
