/*
 * Applies the results of the playlist manager service to the activity. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED, it takes the manager's static current playlist, makes it the activity's
 * playlist, applies the repeat and shuffle modes from preferences, syncs it with the audio service
 * and redraws the list. Only the loaded path saves the playlist again and refreshes progress.
 * PLAYLIST_NOT_LOADED starts an expansion from resources, and that expansion's completion or
 * ERROR_EXPANDING failure hides the refresh spinner that expandPlaylist showed.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio67928$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio67928 activity;

    public Audio67928$PlaylistManagerReceiver(Audio67928 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean keepPlaying = false;
        String action = intent.getAction();
        if ("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // keepPlaying is worked out before the playlist is replaced, so it compares the
            // service with the old activity playlist. It is true when the service is bound and
            // holds either no playlist or one that isSamePlaylist reports as the same.
            keepPlaying = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService
                    .getPlaylist().isSamePlaylist(this.activity.playlist));
            // The modes come from shared preferences, so whatever modes the loaded playlist
            // carried are overwritten with the user's stored choice.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            ShuffleMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio67928_PlaylistManager.getCurrentPlaylist();
            // With no current playlist from the manager, the activity keeps its old playlist and
            // nothing below runs.
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playlistMode);
                // Syncing runs before the list redraws, so the service's current track index is
                // already copied into the new playlist when the rows are drawn.
                Audio67928.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio67928.refreshPlaylistView(this.activity, this.activity.getListView());
                Audio67928.updateModeIndicators(this.activity);
                // Only the loaded path saves here; the expanded path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                this.activity.savePlaylist();
                if (keepPlaying) {
                    // When keepPlaying holds, the service is given the new playlist object again,
                    // together with player type 0.
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(0);
                }
                this.activity.updateProgressUi();
                // A service that is paused on this playlist gets the ticker running, just as the
                // Paused case of the audio receiver does.
                if (this.activity.audioService != null
                        && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio67928.startProgressTicker(this.activity);
                }
            }
        } else if ("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The saved file could not be used, so the playlist is rebuilt from the resource
            // arrays; the result comes back as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            keepPlaying = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null || this.activity.audioService
                    .getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = this.activity.getRepeatMode();
            ShuffleMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio67928_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(playlistMode);
                Audio67928.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio67928.refreshPlaylistView(this.activity, this.activity.getListView());
                Audio67928.updateModeIndicators(this.activity);
                if (keepPlaying) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.setPlayerType(0);
                }
            }
            // The spinner is hidden whether or not the manager returned a playlist.
            this.activity.hideRefreshProgress();
        } else if ("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once saved
        } else if ("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // A missing STATUS is skipped; valueOf throws if STATUS holds a name that is not a
                // PlaylistStatus constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                // Only an expansion failure changes the UI, by stopping the refresh spinner; every
                // other status is ignored.
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
