/*
 * Receives SetRingtoneService result broadcasts for the podcast list activity and takes no action
 * on either of them.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10015$SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast10015 podcast;

	public Podcast10015$SetRingtoneReceiver(Podcast10015 podcast) {
		this.podcast = podcast;
	}

	
	/**
	 * Both recognised actions fall through with no effect, and so does any other action.
	 */
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		//No feedback is shown in this list for ringtone results
		if ("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("teldedor.burundiradio.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
