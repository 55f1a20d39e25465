/*
 * The same blink as Audio49735's BlinkTask, written as one expression. When timeHidden is true the
 * label is shown, and then the flag flips.
 */
package teldedor.burundiradio;

import android.view.View;

/**
 * Each run flips the visibility of the current-time label. timeHidden holds the blink phase.
 */
final class Audio67928$BlinkTask implements Runnable {
	final Audio67928 audio;
	Audio67928$BlinkTask(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void run() {
		if(this.audio.timeCurrent != null) {
			this.audio.timeCurrent.setVisibility(this.audio.timeHidden ? View.VISIBLE : View.INVISIBLE);
			this.audio.timeHidden = !this.audio.timeHidden;
		}
	}
}
