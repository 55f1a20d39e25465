/*
 * Applies the playlist manager service's results to the activity. For a loaded or expanded
 * playlist the broadcast carries no playlist, so the receiver takes the manager's static current
 * playlist and reapplies the shuffle and repeat modes stored in preferences. It then syncs that
 * playlist with the audio service and redraws the list and mode indicators. A failed load starts
 * an expansion from the resource arrays, whose result comes back here as PLAYLIST_EXPANDED. Both
 * an expansion result and an expansion error hide the refresh spinner the activity showed when it
 * started the expansion.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by the playlist manager to
 * {@link Audio49735}.
 */
public class Audio49735$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio49735 activity;

    public Audio49735$PlaylistManagerReceiver(Audio49735 anActivity) {
        activity = anActivity;
    }

    @Override
    public void onReceive(Context aContext, Intent anIntent) {

        String action = anIntent.getAction();

        if ("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Whether the service plays no playlist or the one being replaced.
            boolean handToService =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read from preferences before the swap, so the new playlist follows the
            // latest stored choice rather than the modes it was saved or built with.
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getPlaylistMode();

            // A null playlist leaves the activity's playlist, list and controls untouched.
            Playlist pl =
                Audio49735_PlaylistManager.getCurrentPlaylist();

            if (pl != null)
            {
                // handToService was computed before this assignment, so it compares the service's
                // playlist against the playlist being replaced.
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Audio49735.syncServicePlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                Audio49735.updateModeIndicators(activity);
                // Only the load path writes the playlist back through the manager; expandPlaylist
                // has already passed SAVE_AFTER_EXPANDING with its request.
                activity.savePlaylist();

                // Also resets the service's player type to 0, as each hand-over in the activity
                // does.
                if (handToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
                activity.refreshControls();
                // A paused service gets its ticker back here, since refreshControls doesn't start
                // it.
                if (activity.audioService != null &&
                    activity.isPlayingPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused)
                {
                    Audio49735.startProgressTicker(activity);
                }
            }
        }

        else if ("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing usable was loaded, so the playlist is rebuilt from the track resource
            // arrays; the spinner stays up until the expansion reports back.
            activity.expandPlaylist();
        }

        else if ("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Whether the service plays no playlist or the one being replaced.
            boolean handToService =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                 activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            ShuffleMode shuffleMode = activity.getPlaylistMode();

            Playlist pl =
                Audio49735_PlaylistManager.getCurrentPlaylist();

            if (pl != null)
            {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setShuffleMode(shuffleMode);
                Audio49735.syncServicePlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                Audio49735.updateModeIndicators(activity);

                if (handToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(0);
                }
            }
            // Runs whether or not a playlist was found, so the spinner does not stay up after a
            // result with no playlist.
            activity.hideRefreshProgress();
        }

        else if ("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }

        else if ("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText =
                anIntent.getStringExtra(
                    "teldedor.burundiradio.PlaylistManager.extra.STATUS"
                );
            if (statusText != null)
            {
                // valueOf throws for a status string that isn't a PlaylistStatus name; only
                // ERROR_EXPANDING changes anything, and other error statuses are ignored.
                PlaylistStatus status =
                    PlaylistStatus.valueOf(
                        statusText
                    );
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
