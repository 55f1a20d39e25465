/*
 * Applies Audio67928's saved scrollY to the given ScrollView; x stays 0, and ScrollView clamps an
 * offset that lies beyond its content.
 */
package teldedor.burundiradio;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Audio67928 audio;
	final ScrollView view;
	ScrollRunnable(Audio67928 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}
	@Override
	public final void run() {
		// Restores the saved vertical offset.
		this.view.scrollTo(0, this.audio.scrollY);
	}
}
