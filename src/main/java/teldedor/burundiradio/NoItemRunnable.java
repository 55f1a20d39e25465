/*
 * Closes Audio67928's dialog 3 and shows a long toast saying that track info is unavailable.
 */
package teldedor.burundiradio;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
	final Audio67928 audio;
	NoItemRunnable(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void run() {
		this.audio.removeDialog(3);
		Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
