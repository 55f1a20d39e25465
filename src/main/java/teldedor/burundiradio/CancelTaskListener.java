/*
 * On dialog cancel, cancels any running track-info task with interruption, forgets the task and
 * pending item, and removes dialog 3. With no task set it does nothing.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Audio49723 activity;
	CancelTaskListener(Audio49723 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			this.activity.pendingTrackItem = null;
			this.activity.trackInfoTask = null;
			this.activity.removeDialog(3);
		}
	}
}
