/*
 * Turns AudioCache broadcasts into updates of the podcast list activity it was built with. Status
 * changes and a loaded cache file redraw the list. A finished or already-cached download of a
 * playlist track can start playback of that track, the deletion of a playlist track shows a toast,
 * and an error shows its message. It reads and writes that activity's playlist, audioService and
 * cacheCheckTask fields directly, so any of them may be null when a broadcast arrives.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast10015$AudioCacheServiceReceiver extends BroadcastReceiver {

	final Podcast10015 podcast;

    public Podcast10015$AudioCacheServiceReceiver(Podcast10015 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		//Must be one of ours...
		if ("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
		} else if ("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                        "teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
			boolean play = false;
			int trackIndex = -1;
			if (fromUri != null && fromUri.length() > 0) {
                if (podcast.playlist != null) {
                    trackIndex = podcast.playlist.indexOfUri(fromUri);
                }
                // Autoplay needs both a true AUTOPLAY extra and a URI found in the playlist; a URI
                // missing from the list gives index -1, so nothing plays even when AUTOPLAY is
                // true.
                play = trackIndex != -1 && intent.getBooleanExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
				if (play) {
					if (podcast.audioService != null) {
                        podcast.audioService.setPlaylist(podcast.playlist);
                        podcast.audioService.setPlayerType(2);
						podcast.audioService.setContinuous(true);
					}
					// The PLAY intent is sent even when no service is connected; startAudioService
					// then binds the service unless a bind is already done or pending.
					Intent startIntent = new Intent("teldedor.burundiradio.audio.action.PLAY", null, podcast, AudioService.class);
                    startIntent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", trackIndex);
                    startIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
					podcast.startService(startIntent);
                    podcast.startAudioService();
				}
			}
		} else if ("teldedor.burundiradio.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (podcast.playlist != null) {
                    if (podcast.playlist.indexOfUri(fromUri) != -1) {
                        Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
			}
		} else if ("teldedor.burundiradio.AudioCache.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
            // Only the load of this podcast's own cache file matters here; it starts a fresh
            // CacheCheckTask and redraws the rows so they reflect the loaded cache.
            if (fileName != null && fileName.equals("Podcast10015_cache.dat")) {
                podcast.cacheCheckTask = new CacheCheckTask(podcast);
                if (podcast.cacheCheckTask != null) {
                    podcast.cacheCheckTask.execute();
                }
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("teldedor.burundiradio.AudioCache.broadcast.CANCELLED".equals(action)) {
            //Nothing to update for a cancelled download
		} else if ("teldedor.burundiradio.AudioCache.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
			if (errorMessage != null && errorMessage.length() > 0) {
                Toast.makeText(podcast, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
