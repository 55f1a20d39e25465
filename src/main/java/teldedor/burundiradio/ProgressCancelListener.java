/*
 * Cancelling a Podcast10021 dialog stops the running info task, clears the task and the pending
 * item, then removes dialog 3.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast10021 activity;
	ProgressCancelListener(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Nothing is reset when no info task exists.
		if(this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.infoTask = null;
			this.activity.trackInfoItem = null;
			// removeDialog drops the managed instance, so a later showDialog(3) builds the dialog
			// anew.
			this.activity.removeDialog(3);
		}
	}
}
