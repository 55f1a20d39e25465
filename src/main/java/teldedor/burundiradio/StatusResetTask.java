/*
 * Goes through the receiver to its Podcast10015_Episode and refreshes the status for the current
 * URI.
 */
package teldedor.burundiradio;

/**
 * Replaces the episode screen's "deleted" text with the episode's cache state.
 */
final class StatusResetTask implements Runnable {
	final Podcast10015_Episode$AudioCacheServiceReceiver receiver;
	StatusResetTask(Podcast10015_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public final void run() {
		// Without a playlist there is no current URI, so nothing is done.
		if(this.receiver.episode.playlist != null) {
			this.receiver.episode.refreshStatus(this.receiver.episode.getCurrentUri());
		}
	}
}
