/*
 * Cancels infoTask with the interrupt flag set, then clears infoTask and pendingItem and removes
 * dialog 3. With no task running, a cancel changes nothing.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog stops the running lookup.
 */
final class Audio49735$TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio49735 activity;
	Audio49735$TrackInfoCancelListener(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.infoTask = null;
			this.activity.pendingItem = null;
			this.activity.removeDialog(3);
		}
	}
}
