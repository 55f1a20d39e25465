/*
 * Clears showingTrackInfo on any button click of its dialog, whichever button was pressed.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final Audio49723 activity;
	DismissListener(Audio49723 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}
}
