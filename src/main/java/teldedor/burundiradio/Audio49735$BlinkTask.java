/*
 * Shares timeHidden with its Audio49735 screen and never reposts itself, so each blink needs a new
 * post. While timeCurrent is null a run changes nothing, and the phase waits until the label
 * exists.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of the current-time label. timeHidden holds the blink phase.
 */
final class Audio49735$BlinkTask implements Runnable {
	final Audio49735 activity;
	Audio49735$BlinkTask(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		if(this.activity.timeCurrent != null) {
			// timeHidden true means the label is hidden now, so this run shows it.
			if(this.activity.timeHidden) {
				this.activity.timeCurrent.setVisibility( View.VISIBLE );
			}
			else {
				this.activity.timeCurrent.setVisibility( View.INVISIBLE );
			}
			this.activity.timeHidden = !this.activity.timeHidden;
		}
	}
}
