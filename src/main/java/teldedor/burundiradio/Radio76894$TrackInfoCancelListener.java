/*
 * Covers the cancel path (back key or a touch outside the dialog); TrackInfoOkListener covers the
 * button.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Closing Radio76894's track info dialog clears its showing flag.
 */
final class Radio76894$TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio76894 activity;
	Radio76894$TrackInfoCancelListener(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
