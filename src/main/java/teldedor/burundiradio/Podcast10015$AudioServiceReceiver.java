/*
 * Updates the podcast list activity from AudioService broadcasts, but only while the service holds
 * the same playlist the activity shows; broadcasts about any other playlist are dropped. State
 * changes redraw the list, position updates move the seek bar and time label, and errors replace
 * the status text.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class Podcast10015$AudioServiceReceiver extends BroadcastReceiver {

    final Podcast10015 podcast;

	public Podcast10015$AudioServiceReceiver(Podcast10015 podcast) {
		this.podcast = podcast;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		//Must be one of ours...
		if (podcast.isPlayingThisPlaylist()) {			
			if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("teldedor.burundiradio.extra.STATE");				
				// State and player type are read here, yet the only effect of this broadcast is
				// the list redraw.
				int playerType = intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);				
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
            } else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
                if (podcast.seekBar != null) {
                    int position = intent.getIntExtra("teldedor.burundiradio.extra.SEEK_POSITION", 0);
                    podcast.seekBar.setProgress(position);
                    // The time label is found lazily, and only when a seek bar exists, because
                    // this lookup sits inside that check.
                    if (podcast.timeCurrentView == null) {
                        podcast.timeCurrentView = (TextView)podcast.findViewById(R.id.time_current);
                    }
                    if (podcast.timeCurrentView != null) {
                        podcast.timeCurrentView.setText(TimeFormat.format(position));
                    }
                }
			} else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("teldedor.burundiradio.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
				if (errorMessage != null) {			
					podcast.setStatusText(errorMessage);		
				}
            }
		}
	}	
}
