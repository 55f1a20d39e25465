package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache broadcasts; the only call is to the fixed isCacheEnabled switch, whose result is
 * ignored.
 */
public class Radio76894$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio76894 activity;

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
		Radio76894.isCacheEnabled();
	}
}
