/*
 * Clears showingTrackInfo when its dialog is cancelled, as DismissListener does on a button click.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final Audio49723 activity;
	CancelListener(Audio49723 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}
}
