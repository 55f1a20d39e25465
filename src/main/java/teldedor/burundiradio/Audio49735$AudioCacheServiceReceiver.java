package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts for {@link Audio49735}.
 */
public class Audio49735$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio49735 activity;

    @Override
    public void onReceive(Context aContext, Intent anIntent) {
        // Cache broadcasts need no update in the activity.
    }
}
