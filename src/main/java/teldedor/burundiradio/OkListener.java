/*
 * Dialog button listener for Audio67928 that clears showingTrackInfo, whichever button index was
 * pressed.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class OkListener implements DialogInterface.OnClickListener {
	final Audio67928 audio;
	OkListener(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.showingTrackInfo = false;
	}
}
