/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Audio49723, but neither
 * branch takes any action, so these broadcasts change nothing on screen.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio49723$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio49723 activity;

	public Audio49723$SetRingtoneReceiver(Audio49723 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("teldedor.burundiradio.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
