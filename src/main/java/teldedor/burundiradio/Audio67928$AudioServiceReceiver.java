/*
 * Passes playback broadcasts from the audio service on to the activity's player controls, but only
 * while the service holds the same playlist the activity shows. A state change updates the title,
 * the play and pause buttons, the seek bar and the progress ticker, then redraws the list.
 * Position changes move the seek bar and the current-time label, now-playing text changes set the
 * title, and error broadcasts show their message as the title. The receiver reaches the activity
 * through package-private fields and static helpers on it. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio67928$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and service reference every branch reads; it is set once in the
     * constructor.
     */
    final Audio67928 activity;

    public Audio67928$AudioServiceReceiver(Audio67928 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts for any other playlist are dropped whole, errors included.
        // isPlayingThisPlaylist is false when the service is unbound, when either playlist is
        // null, or when the playlists differ.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("teldedor.burundiradio.extra.STATE");
                intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                // Preparing shows the pause button and zeroes the bar and time. Stopped shows the
                // play button and blanks the title unless it already reads no_track. Playing
                // reloads duration and position from the service. Paused shows the play button and
                // starts the ticker.
                switch (state) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio67928.setPlayingButtons(this.activity, true);
                        // Stopping the ticker also makes the current-time label visible again,
                        // because stopProgressTicker resets that visibility.
                        Audio67928.stopProgressTicker(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        Audio67928.showCurrentTime(this.activity, "0:00");
                        break;
                    case Stopped:
                        // resetProgress looks the seek bar up when the field is null, so the bar
                        // is zeroed even after onStop cleared it.
                        Audio67928.resetProgress(this.activity);
                        Audio67928.setPlayingButtons(this.activity, false);
                        Audio67928.stopProgressTicker(this.activity);
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateProgressUi also posts the next progress refresh one second later
                        // while the service reports that it is playing.
                        this.activity.updateProgressUi();
                        Audio67928.setPlayingButtons(this.activity, true);
                        Audio67928.stopProgressTicker(this.activity);
                        break;
                    case Paused:
                        Audio67928.setPlayingButtons(this.activity, false);
                        // The ticker runs only in the Paused case; Preparing, Stopped and Playing
                        // all stop it.
                        Audio67928.startProgressTicker(this.activity);
                        break;
                    default:
                        break;
                }
                // Redrawing after every state change lets each row pick up the new playback state.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing extra reads as 0 and moves the bar back to the start. The same
                    // value feeds formatTime, just as updateProgressUi formats getPosition, so the
                    // bar and the label agree.
                    int position = intent.getIntExtra(
                            "teldedor.burundiradio.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Audio67928.showCurrentTime(this.activity, Audio67928.formatTime(position));
                }
            } else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent
                        .getStringExtra("teldedor.burundiradio.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Non-empty text is blanked
                // when the service is stopped and the title shows something other than no_track,
                // which matches what the Stopped case does.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null
                        && this.activity.audioService.getState() == PlaybackState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                this.activity.setTrackTitle(text);
            } else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("teldedor.burundiradio.broadcast.ERROR".equals(action)) {
                String message = intent
                        .getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }
    }
}
