/*
 * Applies playlist manager results to the Podcast10021 activity it holds. A loaded or expanded
 * playlist becomes the shown list, is synced to the audio service, redrawn and, when it came from
 * the stored file, saved again. When no stored list exists the activity is told to expand the
 * resources instead, and an expansion error hides the refresh spinner. The new playlist is read
 * from the manager's static holder, not from the broadcast.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for playlist manager events. We show a loaded or expanded playlist.
 */
public class Podcast10021$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Podcast10021 activity;
    
    public Podcast10021$PlaylistManagerReceiver (Podcast10021 activity) {
        this.activity = activity;
    }
    
    /**
     * Receiver for playlist manager broadcasts.
     */
    @Override
    public void onReceive (Context context, Intent intent) {
        
        String action = intent.getAction();
        
        if ("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
        		|| "teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    	    // Autoplay is decided against the old shown playlist before it is replaced: true when
    	    // the service is bound and either has no playlist or has the same one.
    	    boolean autoplay = ((activity.audioService != null) &&
    	    	        ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))); 
    	    // Every newly delivered list starts with repeat off and the activity's shuffle mode,
    	    // whatever the stored list held.
    	    RepeatMode repeatMode = RepeatMode.OFF;
    	    ShuffleMode shuffleMode = activity.getShuffleMode();
		    // The manager hands the playlist over through a static holder; a null result leaves
		    // the current list in place.
		    Playlist newPlaylist = Podcast10021_PlaylistManager.getCurrentPlaylist();
		    if (newPlaylist != null) {
		    	activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                // Syncing before the redraw lets the service keep its current track selected in
                // the new list.
                activity.syncServicePlaylist(activity.playlist);
			    
                // The redraw also reapplies the saved scroll position from preferences.
                activity.refreshListView(activity.getListView());
			    
                // Only a loaded list is saved here; an expanded one was requested with
                // save-after-expanding set.
                if ("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	            	activity.savePlaylist();
                }
		        
                if (autoplay) {
                	// hand the playlist to the audio service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(2);
                }
		        
		        // Rebuilds the options menu so the refresh and current-track items match the new
		        // list.
		        activity.invalidateOptionsMenu();
		    }
		    // The spinner is hidden after an expansion even when no playlist came back.
		    if ("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        		activity.hideRefreshProgress();
		    }
        } else if ("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// No stored playlist could be loaded, so the activity builds one by expanding its
    		// resources.
    		activity.expandPlaylist();
        } else if ("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	
        } else if ("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String statusStr = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS");
    		if (statusStr != null) {
    			// The status string must be a PlaylistStatus constant name; any other value makes
    			// valueOf throw IllegalArgumentException.
    			PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
    			switch (status) {
    			case ERROR_EXPANDING:
    				activity.hideRefreshProgress();
    				break;
    			default:
    				break;
    			}
    		}
        }

    }
}
