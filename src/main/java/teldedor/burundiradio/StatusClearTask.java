/*
 * Reaches the episode through the receiver's episode field and sets its status text to empty; the
 * delay comes from whatever posts this task.
 */
package teldedor.burundiradio;

/**
 * Clears the episode's status line some time after a deletion was announced.
 */
final class StatusClearTask implements Runnable {
	final Podcast10021_Episode$AudioCacheServiceReceiver receiver;
	StatusClearTask(Podcast10021_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}
	@Override
	public final void run() {
		this.receiver.episode.setStatusText("");
	}
}
