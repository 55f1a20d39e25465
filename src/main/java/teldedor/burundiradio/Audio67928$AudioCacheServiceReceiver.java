/*
 * A broadcast receiver whose onReceive only copies its activity reference into a local variable
 * and takes no further action.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio67928$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio67928 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio67928 activity = this.activity;
    }
}
