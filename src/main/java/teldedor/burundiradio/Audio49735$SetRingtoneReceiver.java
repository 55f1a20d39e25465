/*
 * Listens for the ringtone service's success and error actions while the activity is started: it
 * is registered in onStart and unregistered in onStop. Both branches leave the activity unchanged.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the results of {@link SetRingtoneService} for {@link Audio49735}.
 */
public class Audio49735$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio49735 activity;

    public Audio49735$SetRingtoneReceiver(Audio49735 anActivity) {

        activity = anActivity;
    }

    @Override
    public void onReceive(Context aContext, Intent anIntent) {

        String action = anIntent.getAction();

        if ("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }

        else if ("teldedor.burundiradio.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
