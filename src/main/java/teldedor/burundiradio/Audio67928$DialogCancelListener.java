/*
 * Does nothing when no trackInfoTask is running. Otherwise it cancels the task with interruption,
 * clears the task and the pending item through the screen's static helpers, and removes dialog 3.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Cancelling Audio67928's "getting track info" dialog stops the running lookup.
 */
final class Audio67928$DialogCancelListener implements DialogInterface.OnCancelListener {
	final Audio67928 audio;
	Audio67928$DialogCancelListener(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			Audio67928.clearTrackInfoTask(this.audio);
			Audio67928.clearPendingItem(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
