/*
 * Toggles the list screen's current-time label once per run; posting it repeatedly makes the label
 * blink.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of the list screen's current-time label.
 */
final class Podcast10015$BlinkTask implements Runnable {
	final Podcast10015 podcast;
	Podcast10015$BlinkTask(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void run() {
		// A null label makes the run do nothing.
		if(this.podcast.timeCurrentView != null) {
			this.podcast.timeCurrentView.setVisibility(this.podcast.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
