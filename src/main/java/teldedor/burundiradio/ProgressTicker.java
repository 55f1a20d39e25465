/*
 * A Handler bound to the main looper drives the loop: start() posts this object, each run calls
 * the task and posts again, and stop() clears the flag and removes any pending post.
 */
package teldedor.burundiradio;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its Runnable on the main thread every half second from start() until stop(), for example
 * to blink the elapsed time while playback is paused.
 */
public final class ProgressTicker implements Runnable {
	private static final long INTERVAL_MILLIS = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private boolean running;

	public ProgressTicker(Runnable task) {
		this.task = task;
	}

	/**
	 * Starting a running updater changes nothing.
	 */
	public void start() {
		if (!running) {
			running = true;
			// The first tick comes 500 ms after start, not at once.
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// The flag also stops a run that was already taken off the queue when stop() was called.
		if (running) {
			task.run();
			handler.postDelayed(this, INTERVAL_MILLIS);
		}
	}
}
