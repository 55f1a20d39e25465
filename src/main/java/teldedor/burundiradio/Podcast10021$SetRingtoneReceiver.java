/*
 * Receives the set-ringtone service's success and error broadcasts for the Podcast10021 activity
 * it holds; both branches are empty, so matching either action has no visible effect.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for set ringtone service events.
 */
public class Podcast10021$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Podcast10021 activity;
    
    public Podcast10021$SetRingtoneReceiver (Podcast10021 activity) {
        this.activity = activity;
    }
    
    /**
     * Receiver for set ringtone service broadcasts.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if ("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        } else if ("teldedor.burundiradio.SetRingtoneService.ERROR".equals(action)) {

        }

    }
}
