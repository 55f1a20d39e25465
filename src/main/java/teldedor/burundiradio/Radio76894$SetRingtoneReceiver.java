package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the RINGTONE_SET and ERROR broadcasts from SetRingtoneService; neither
 * action changes the activity.
 */
public class Radio76894$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio76894 activity;

	public Radio76894$SetRingtoneReceiver(Radio76894 radio76894) {
		super();
		activity = radio76894;
	}

	/**
	 * This method is called when the BroadcastReceiver is receiving an Intent
	 * broadcast.
	 * 
	 * @param context
	 *            The Context in which the receiver is running.
	 * @param intent
	 *            The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (!"teldedor.burundiradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"teldedor.burundiradio.SetRingtoneService.ERROR".equals(action);
		}
	}
}
