/*
 * Button listener for Audio49735's track info dialog; any button clears the showingTrackInfo flag.
 */
package teldedor.burundiradio;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	final Audio49735 activity;
	DialogOkListener(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is ignored, so every button has the same effect.
		this.activity.showingTrackInfo = false;
	}
}
