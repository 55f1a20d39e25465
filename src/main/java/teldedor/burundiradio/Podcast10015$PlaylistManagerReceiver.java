/*
 * Applies PlaylistManager results to the podcast list activity. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat off and the activity's play order, is handed to
 * the audio service and redrawn. A failed load triggers an expansion, and an expansion result or
 * an ERROR_EXPANDING status stops the refresh spinner.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10015$PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast10015 podcast;

	public Podcast10015$PlaylistManagerReceiver(Podcast10015 podcast) {
		this.podcast = podcast;
	}

	
	public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
		if ("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced, so it compares the service's playlist with
			// the old one; a service that holds no playlist also counts as playing this one.
			boolean wasPlaying = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode playOrder = podcast.getPlayOrder();
			Playlist newPlaylist = Podcast10015_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);								
				podcast.playlist.setShuffleMode(playOrder);
				podcast.syncPlaylistWithService(podcast.playlist);
				   
				//Update the list view
				podcast.updateListView(podcast.getListView());
				// Only a loaded playlist is saved here; the expand request already asks the
				// manager to save after expanding.
				podcast.savePlaylist();
				if (wasPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.setPlayerType(2);
				}
                podcast.invalidateOptionsMenu();
			}
		} else if ("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A missing saved playlist falls back to building the list from the resource arrays
			// through an expand request.
			podcast.expandPlaylist();
		} else if ("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlaying = podcast.audioService != null && (podcast.audioService.getPlaylist() == null || podcast.audioService.getPlaylist().isSamePlaylist(podcast.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode	playOrder = podcast.getPlayOrder();
			Playlist newPlaylist = Podcast10015_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				podcast.playlist = newPlaylist;
				podcast.playlist.setRepeatMode(repeatMode);
				podcast.playlist.setShuffleMode(playOrder);
				podcast.syncPlaylistWithService(podcast.playlist);
				//Update the list view
				podcast.updateListView(podcast.getListView());
				if (wasPlaying) {
                    podcast.audioService.setPlaylist(podcast.playlist);
                    podcast.audioService.setPlayerType(2);
				}
                podcast.invalidateOptionsMenu();
			}
            // Runs even when the manager returned no playlist, so this broadcast always stops the
            // spinner.
            podcast.hideRefreshProgress();
		} else if ("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			//Nothing to update once the playlist is saved
		} else if ("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a name that matches no
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						podcast.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
