/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts, which the activity registers
 * it for in onStart. Neither branch acts, so this receiver gives no feedback on either outcome.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio67928$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio67928 activity;

    public Audio67928$SetRingtoneReceiver(Audio67928 audio) {
        super();
        this.activity = audio;
    }

    // Both broadcasts are received but need no handling here.
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("teldedor.burundiradio.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
