/*
 * Mirrors audio service broadcasts into the Podcast10021 activity's list, seek bar, elapsed time
 * and status line. Every broadcast is dropped unless the service's playlist is the one the
 * activity shows, as decided by isPlayingThisPlaylist. Like the other receivers it writes straight
 * into package-visible activity fields, here seekBar and timeCurrentView. It is registered only
 * between the activity's onStart and onStop.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Receiver for audio player events. We update the list and the seek position
 * while our playlist is playing.
 */
public class Podcast10021$AudioServiceReceiver extends BroadcastReceiver {
    
    final Podcast10021 activity;
    
    public Podcast10021$AudioServiceReceiver (Podcast10021 activity) {
        this.activity = activity;
    }
    
    /**
     * Receiver for audio service broadcasts.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
        
        String action = intent.getAction();
        
        // Evaluated once per broadcast; it is false while the service is unbound or no playlist is
        // shown, which silences all branches below.
        boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
        
        if (isPlayingThisPlaylist) {

            if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
                intent.getStringExtra("teldedor.burundiradio.extra.STATE");
                intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
                // update items which depend on our audio service
            	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
            } else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
	            // onStop clears seekBar and nothing in this receiver assigns it, so position
	            // updates are skipped while it is null.
	            if (activity.seekBar != null) {
	                // A broadcast without the extra moves the bar back to 0.
	                int seekPosition = intent.getIntExtra("teldedor.burundiradio.extra.SEEK_POSITION",
	                        0);
	                activity.seekBar.setProgress(seekPosition);
	                // The same position is shown as text, formatted by TimeFormat.
	                String timeText = TimeFormat.format(seekPosition);
	                // The view is looked up once and cached on the activity; onStop does not clear
	                // it, so later lookups reuse the cached reference.
	                if (activity.timeCurrentView == null) {
	                    activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
	                }
	                if (activity.timeCurrentView != null) {
	                    activity.timeCurrentView.setText(timeText);
	                }
	            }
        	} else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // nothing to do here for Podcast
        	} else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do here for Podcast
        	} else if ("teldedor.burundiradio.broadcast.ERROR".equals(action)) {
        		String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
        		if (errorMessage != null) {
		            // setStatusText also stores the text, so the error survives an instance state
		            // save and restore.
		            activity.setStatusText(errorMessage);
        		}
        	}

        }

    }
}
