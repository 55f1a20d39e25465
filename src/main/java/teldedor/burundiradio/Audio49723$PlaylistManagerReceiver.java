/*
 * Applies the results of Audio49723_PlaylistManager to the activity. A loaded or expanded playlist
 * replaces the activity's list, takes the shuffle and repeat modes stored in preferences, is
 * merged into the service and redrawn. A failed load starts an expansion, and an expansion that
 * ends or fails hides the refresh spinner. Only a loaded playlist is sent back to be saved here,
 * since expansion already asks the manager to save afterwards.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio49723$PlaylistManagerReceiver extends BroadcastReceiver {
			final Audio49723 activity;

			public Audio49723$PlaylistManagerReceiver(Audio49723 activity) {
				this.activity = activity;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
					// Computed before activity.playlist is replaced, so it compares the service's
					// list with the old one; a service that has no playlist yet also counts as
					// pending.
					boolean playRequestPending = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
					// The modes come from preferences, so the current shuffle and repeat choice
					// wins over whatever the file held.
					RepeatMode repeatMode = activity.getRepeatMode();
					ShuffleMode shuffleMode = activity.getPlaylistMode();
					Playlist playlist = Audio49723_PlaylistManager.getPlaylist();
					if (playlist != null) {
						activity.playlist = playlist;
						activity.playlist.setRepeatMode(repeatMode);
						activity.playlist.setShuffleMode(shuffleMode);
						activity.mergePlaylist(activity.playlist);
						activity.refreshListView(activity.getListView());
						activity.refreshIndicators();

						activity.savePlaylist();
						if (playRequestPending) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.setPlayerType(0);
						}

						// Once the new list is in place, a service paused on it gets the ticker
						// running again.
						activity.updateSeekBar();
						if ((activity.audioService != null) && (activity.isServicePlayingPlaylist())) {
							if ((activity.audioService.getState() == PlaybackState.Paused)) {
								activity.startProgressTicker();
							}
						}
					}
				} else if ("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

					activity.expandPlaylist();
				} else if ("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
					boolean playRequestPending = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
					RepeatMode repeatMode = activity.getRepeatMode();
					ShuffleMode shuffleMode = activity.getPlaylistMode();
					Playlist playlist = Audio49723_PlaylistManager.getPlaylist();
					if (playlist != null) {
						activity.playlist = playlist;
						activity.playlist.setRepeatMode(repeatMode);
						activity.playlist.setShuffleMode(shuffleMode);
						activity.mergePlaylist(activity.playlist);
						activity.refreshListView(activity.getListView());
						activity.refreshIndicators();
						if (playRequestPending) {
							activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.setPlayerType(0);
						}
					}
					// The spinner is hidden even when the manager returns no playlist.
					activity.hideRefreshProgress();
				} else if ("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				} else if ("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.ERROR".equals(action)) {
					String status = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS");
					if (status != null) {
						// The status must name a PlaylistStatus constant; of these, only
						// ERROR_EXPANDING changes the screen.
						PlaylistStatus error = PlaylistStatus.valueOf(status);
						switch (error) {
							case ERROR_EXPANDING :
								activity.hideRefreshProgress();
								break;
							default:
								break;
						}
					}
				}
			}
		}
