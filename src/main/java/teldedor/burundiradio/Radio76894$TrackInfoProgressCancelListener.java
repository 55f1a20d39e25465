/*
 * On cancel it stops trackInfoTask, forgets the pending item and the task, and removes dialog 3 so
 * that it is rebuilt next time.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Cancelling Radio76894's "getting track info" dialog cancels the running task.
 */
final class Radio76894$TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio76894 activity;
	Radio76894$TrackInfoProgressCancelListener(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, nothing changes.
		if(this.activity.trackInfoTask != null) {
			this.activity.trackInfoTask.cancel(true);
			this.activity.trackInfoItem = null;
			this.activity.trackInfoTask = null;
			this.activity.removeDialog(3);
		}
	}
}
