/*
 * Holds its Audio67928 screen and touches nothing but showingTrackInfo, leaving tasks and dialogs
 * to the screen.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class Audio67928$CancelListener implements DialogInterface.OnCancelListener {
	final Audio67928 activity;
	Audio67928$CancelListener(Audio67928 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back-cancel clears the flag the same way the dialog button does in OkListener.
		this.activity.showingTrackInfo = false;
	}
}
