/*
 * Handles the dialog's button; TrackInfoCancelListener covers back and outside touch, so every way
 * of closing clears showingTrackInfo.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Closing Radio76894's track info dialog clears its showing flag.
 */
final class Radio76894$TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio76894 activity;
	Radio76894$TrackInfoOkListener(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
}
