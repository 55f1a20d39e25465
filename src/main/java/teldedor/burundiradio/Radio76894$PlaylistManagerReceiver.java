/*
 * Reacts to the playlist manager's load, expand and error broadcasts for the Radio76894 screen. A
 * loaded or expanded playlist becomes the activity's playlist. It takes the default repeat mode
 * and the stored shuffle mode, is synced to the audio service and is shown in the list. A failed
 * load falls back to expanding the playlist. The refresh spinner that expandPlaylist starts is
 * hidden when expansion finishes, or when an error reports that expansion failed.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio76894$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio76894 activity;

	public Radio76894$PlaylistManagerReceiver(Radio76894 radio76894) {
		super();
		activity = radio76894;
	}

	/**
	 * This method is called when the BroadcastReceiver is receiving an Intent
	 * broadcast.
	 * 
	 * @param context
	 *            The Context in which the receiver is running.
	 * @param intent
	 *            The Intent being received.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// syncState decides whether the service is also handed the new playlist. It stays true
		// only when the service is bound and holds either no playlist or the same playlist as the
		// activity.
		boolean syncState = true;
		String action = intent.getAction();

		if ("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This compares against the activity's old playlist, before it is replaced below.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				syncState = false;
			}
			RepeatMode repeatMode = Radio76894.defaultRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			// The manager keeps its result in a static current playlist; a null result leaves the
			// screen unchanged.
			Playlist playlist = Radio76894_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// After loading, a SAVE request is sent for the playlist with the modes just
				// applied.
				activity.savePlaylist();
				if (syncState) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}
				Radio76894.isSeekBarEnabled();
				Radio76894.isTimeEnabled();
				activity.refreshPlaybackState();
				// A paused service gets the paused-progress ticker restarted, because
				// refreshPlaybackState only updates the clock and the buttons.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.pauseProgress();
				}
				Radio76894.isCacheEnabled();
			}
		} else if ("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved playlist could be loaded, the playlist is rebuilt from the resource
			// arrays through the manager's EXPAND action.
			activity.expandPlaylist();
		} else if ("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				syncState = false;
			}
			RepeatMode repeatMode = Radio76894.defaultRepeatMode();
			ShuffleMode shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Radio76894_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.syncService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Unlike the loaded case, no save is requested here; expandPlaylist already asks
				// the manager to save after expanding.
				if (syncState) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(3);
				}
				Radio76894.isCacheEnabled();
			}
			// The spinner is hidden even when no playlist came back.
			activity.hideRefreshProgress();
		} else if (!"teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action reaches this branch. A missing STATUS extra is ignored, and an
			// unknown status name makes valueOf throw.
			String statusString = intent
					.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				// Only an expansion failure stops the spinner; other error statuses leave it
				// running.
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
