/*
 * Receives broadcasts on behalf of an Audio49723 activity; its onReceive takes no action for any
 * intent.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio49723$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio49723 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
