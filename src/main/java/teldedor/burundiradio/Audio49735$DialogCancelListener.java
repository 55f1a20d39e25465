/*
 * Holds its screen and changes only showingTrackInfo, so that flag stays right when the track-info
 * dialog is closed with the back key.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Back-cancel of Audio49735's track-info dialog clears the flag as its OK button does.
 */
final class Audio49735$DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio49735 activity;
	Audio49735$DialogCancelListener(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
