/*
 * Toggles Podcast10021's current-time label once per run; posting it repeatedly makes it blink.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of Podcast10021's current-time label.
 */
final class Podcast10021$BlinkTask implements Runnable {
	final Podcast10021 activity;
	Podcast10021$BlinkTask(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// Does nothing while the label is null.
		if(this.activity.timeCurrentView != null) {
			this.activity.timeCurrentView.setVisibility(this.activity.timeCurrentView.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
