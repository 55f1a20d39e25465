/*
 * Turns the audio service's broadcasts into updates of the activity's title, play and pause
 * buttons, seek bar and time labels. Every action is ignored unless the activity's playlist is the
 * one the service is playing, so broadcasts about another playlist leave this screen alone. The
 * receiver reads and writes the activity's package-private fields directly. The activity creates
 * and registers it in onStart for five service actions and unregisters it in onStop, which also
 * clears seekBar; that is why the seek bar is null-checked here.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the playback controls of {@link Audio49735} from audio service
 * broadcasts.
 */
public class Audio49735$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and state every branch updates; set once in the constructor.
     */
    final Audio49735 activity;

    public Audio49735$AudioServiceReceiver(Audio49735 anActivity) {

        activity = anActivity;
    }

    @Override
    public void onReceive(Context aContext, Intent anIntent) {
        BaseAdapter adapter;
        String action = anIntent.getAction();

        // Same test the activity uses for its controls: no service, no playlist, or a service
        // playing some other playlist makes the whole broadcast a no-op.
        if (activity.isPlayingPlaylist())
        {
            if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action))
            {
                String state = anIntent.getStringExtra("teldedor.burundiradio.extra.STATE");
                anIntent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);

                // valueOf needs the STATE extra to hold an exact constant name; a missing extra or
                // an unknown name throws instead of falling through the switch.
                switch (PlaybackState.valueOf(state)) {

                // A new track is loading: the title is copied from the service, the pause button
                // is shown, and the position and time are reset before the duration is known.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPause(true);
                    Audio49735.stopProgressTicker(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;

                // The title is blanked on stop unless statusText is null or already the no_track
                // placeholder, which is kept so an empty list still says so.
                case Stopped:
                    Audio49735.resetSeekBar(activity);
                    activity.updatePlayPause(false);
                    Audio49735.stopProgressTicker(activity);
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                // refreshControls reads duration and position from the service and, while playing,
                // schedules the seek-bar updater.
                case Playing:
                    activity.refreshControls();
                    activity.updatePlayPause(true);
                    Audio49735.stopProgressTicker(activity);
                    break;

                // Only the paused state starts the ticker; the other states stop it.
                case Paused:
                    activity.updatePlayPause(false);
                    Audio49735.startProgressTicker(activity);
                    break;
                }
                // Rows are redrawn after each state change so the list can reflect the new
                // playback state.
                adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }

            else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null) {
                    // A missing position extra counts as 0.
                    int position = anIntent.getIntExtra("teldedor.burundiradio.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            }

            else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String description = anIntent.getStringExtra("teldedor.burundiradio.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track placeholder. Non-empty text that
                // arrives while the service is stopped blanks the title when the title shows
                // something other than the placeholder. Otherwise the text is shown as given.
                // Example: "" gives the placeholder, and "Song" received while stopped with title
                // "Old" gives "".
                if (description == null || description.length() == 0)
                    description = activity.getString(R.string.no_track);
                else if (activity.audioService != null &&
                         activity.audioService.getState() == PlaybackState.Stopped &&
                         activity.statusText != null &&
                         !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    description = "";
                }
                activity.setTrackTitle(description);
            }

            else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action))
            {
            }

            else if ("teldedor.burundiradio.broadcast.ERROR".equals(action))
            {
                // An error message replaces the title; an error without a message leaves the title
                // as it was.
                String errorMessage = anIntent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
