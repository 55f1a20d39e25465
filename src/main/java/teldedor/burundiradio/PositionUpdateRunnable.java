/*
 * Lets Radio76894.refreshPlaybackState be posted as a Runnable; this class holds no state of its
 * own.
 */
package teldedor.burundiradio;

/**
 * Shows Radio76894's playback position; refreshPlaybackState posts it again each second while
 * playing.
 */
final class PositionUpdateRunnable implements Runnable {
	final Radio76894 activity;
	PositionUpdateRunnable(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		this.activity.refreshPlaybackState();
	}
}
