/*
 * Reacts to broadcasts from the audio cache service on behalf of the Podcast10021 activity it
 * holds, reading and writing that activity's package-visible fields such as playlist, audioService
 * and cacheLoadTask. Status changes and finished cache loads redraw the list. A completed or
 * already cached download whose URI is in the shown playlist can start playback when the broadcast
 * asks for autoplay. Deletions of shown items and cache errors raise toasts. The activity
 * registers it in onStart and unregisters it in onStop, so it only sees broadcasts while the
 * activity is started.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receiver for audio cache service events. We update the list whenever we
 * get a status change.
 */
public class Podcast10021$AudioCacheServiceReceiver extends BroadcastReceiver {
    
    /**
     * Owning activity, read on every broadcast without a null check, so the constructor must
     * receive a non-null activity.
     */
    final Podcast10021 activity;
    
    public Podcast10021$AudioCacheServiceReceiver (Podcast10021 activity) {
        this.activity = activity;
    }
    
    /**
     * Receiver for audio cache service broadcasts.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
        
        String action = intent.getAction();

        // The constant is compared first, so a broadcast with a null action falls through every
        // branch instead of throwing.
        if ("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // update items which depend on our audio service
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            // The adapter is null until refreshListView has attached one, for example while an
            // expandable playlist is still loading.
            if (adapter != null) {
            	adapter.notifyDataSetChanged();
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        	String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
        	// An empty URI is treated like a missing one, because there is no track it could
        	// match.
        	if (fromUri != null && fromUri.length() > 0) {
        		int pos = -1;
        		if (activity.playlist != null) {
	        		pos = activity.playlist.indexOfUri(fromUri);
        		}
        		// A position of -1 means the URI is not in the shown playlist, or no playlist
        		// exists yet, so downloads made for other lists never start playback here.
        		if (pos != -1) {
		        	boolean autoplay = intent.getBooleanExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
		        	if (autoplay) {
		        		// Always start playback of service
		        		if (activity.audioService != null) {
		        			// The service is only configured when it is already bound; the play
		        			// intent below is sent either way, so playback is also requested while
		        			// the binding is still pending.
		        			activity.audioService.setPlaylist(activity.playlist);
		                    // Player type 2 is the same value this activity passes to the service
		                    // everywhere it hands over a playlist.
		                    activity.audioService.setPlayerType(2);
		                    activity.audioService.setContinuous(true);
		        		}
                        Intent playIntent = new Intent("teldedor.burundiradio.audio.action.PLAY",
                                null, activity, AudioService.class);
		    			// The track index is the playlist position found by URI above, so the
		    			// service plays exactly the downloaded item.
		    			playIntent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", pos);
		                playIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
		                activity.startService(playIntent);
		                // Binds only when no binding exists or is in progress, so that later
		                // broadcasts can reach audioService.
		                activity.startAndBindAudioService();
		        	}
        		}
        	}
        } else if ("teldedor.burundiradio.AudioCache.broadcast.DELETED".equals(action)) {
        	// make sure the user is informed about any deleted items while he is watching
        	String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
        	if (fromUri != null && fromUri.length() > 0) {
        		if (activity.playlist != null) {
	        		int pos = activity.playlist.indexOfUri(fromUri);
	        		if (pos != -1) {
	                    // The toast only appears when the deleted file belongs to a track in the
	                    // shown playlist.
	                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	        		}
        		}       		
        	}
        } else if ("teldedor.burundiradio.AudioCache.broadcast.LOADED".equals(action)) {
        	String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
        	// Only the load of the cache data file with this exact name triggers a reload; loads
        	// of other files are ignored.
        	if (filename != null && filename.equals("Podcast10021_cache.dat")) {
	            // A fresh task replaces whatever task reference was stored; onStop cancels the
	            // stored task.
	            activity.cacheLoadTask = new CacheLoadTask(activity);

	            if (activity.cacheLoadTask != null) {
	                activity.cacheLoadTask.execute();
	            }

	            // update items which depend on our audio service
	            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
        	}
        } else if ("teldedor.burundiradio.AudioCache.broadcast.CANCELLED".equals(action)) {
            // nothing to do
        } else if ("teldedor.burundiradio.AudioCache.broadcast.ERROR".equals(action)) {
        	String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
        	if (errorMessage != null && errorMessage.length() > 0) {
                // The service's message is shown as is; a missing or empty message shows nothing.
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        	}
        }

    }
}
