/*
 * When the progress dialog is cancelled, this cancels the pending loader, forgets the item and
 * removes dialog 3, so it is built fresh next time.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

/**
 * Cancelling the "getting track info" dialog cancels the running loader.
 */
final class Podcast10015$TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast10015 podcast;
	Podcast10015$TrackInfoProgressCancelListener(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(this.podcast.pendingTask != null) {
			this.podcast.pendingTask.cancel(true);
			// Nulled so the field never holds a cancelled task.
			this.podcast.pendingTask = null;
		}
		// Cleared even when no task was pending.
		this.podcast.trackInfoItem = null;
		this.podcast.removeDialog(3);
	}
}
