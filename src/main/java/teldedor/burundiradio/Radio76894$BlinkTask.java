/*
 * Toggles the label between visible and invisible on each run, so calling it repeatedly makes the
 * label blink.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of Radio76894's elapsed-time label. timeHidden holds the blink
 * phase.
 */
final class Radio76894$BlinkTask implements Runnable {
	final Radio76894 activity;
	Radio76894$BlinkTask(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// With no label there is no flip, and the phase stays as it was.
		if(this.activity.timeCurrentView != null) {
			this.activity.timeCurrentView.setVisibility(this.activity.timeHidden ? View.VISIBLE : View.INVISIBLE);
			this.activity.timeHidden = !this.activity.timeHidden;
		}
	}
}
