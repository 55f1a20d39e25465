/*
 * Turns AudioService broadcasts into updates of the activity's title, seek bar, time labels, play
 * and pause buttons and list rows. Each broadcast is dropped unless the service holds the
 * activity's own playlist, so playback of another list leaves this screen untouched. State changes
 * drive the buttons and the progress ticker, position changes move the seek bar, and text and
 * error broadcasts set the title. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio49723$AudioServiceReceiver extends BroadcastReceiver {
			final Audio49723 activity;

			public Audio49723$AudioServiceReceiver(Audio49723 activity) {
				this.activity = activity;
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (activity.isServicePlayingPlaylist()) {
					if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
						String stateName = intent.getStringExtra("teldedor.burundiradio.extra.STATE");
						intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
						// The STATE extra must be the exact name of a PlaybackState constant,
						// because valueOf rejects any other string.
						PlaybackState state = PlaybackState.valueOf(stateName);
						switch (state) {
							// Preparing shows the pause button and resets elapsed time to 0:00
							// before any position broadcast arrives.
							case Preparing:
								if (activity.audioService != null) {
									activity.setTrackTitle(activity.audioService.getNowPlayingText());
								}
								activity.updatePlayPauseButtons(true);
								activity.stopProgressTicker();
								if (activity.seekBar != null) {
									activity.seekBar.setProgress(0);
								}
								activity.setCurrentTime("0:00");
								break;
							case Stopped:
								activity.resetPlaybackDisplay();
								activity.updatePlayPauseButtons(false);
								activity.stopProgressTicker();
								// The title is cleared unless it is null or already shows the
								// no_track text.
								if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
									activity.setTrackTitle("");
								}
								break;
							case Playing:
								activity.updateSeekBar();
								activity.updatePlayPauseButtons(true);
								activity.stopProgressTicker();
								break;
							// Paused is the only state that starts the ticker; the other three
							// stop it.
							case Paused:
								activity.updatePlayPauseButtons(false);
								activity.startProgressTicker();
								break;
							default:
								break;
						}
						// The list is redrawn after every state change so its rows can reflect the
						// new state.
						BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
						if (activity.seekBar != null) {
							int position = intent.getIntExtra("teldedor.burundiradio.extra.SEEK_POSITION", 0);
							activity.seekBar.setProgress(position);
							activity.setCurrentTime(TimeFormat.format(position));
						}
					} else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
						String nowPlayingText = intent.getStringExtra("teldedor.burundiradio.extra.NOW_PLAYING_TEXT");
						// Example: text "Song B" while the service is Stopped and the title reads
						// "Song A" gives an empty title; an empty or null text shows no_track.
						if ((nowPlayingText != null) && (nowPlayingText.length() != 0)) {
							if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
								if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
									nowPlayingText = "";
								}
							}
						} else {
							nowPlayingText = activity.getString(R.string.no_track);
						}
						activity.setTrackTitle(nowPlayingText);
					} else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)) {
					} else if ("teldedor.burundiradio.broadcast.ERROR".equals(action)) {
						String message = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
						if (message != null) {
							activity.setTrackTitle(message);
						}
					}
				}
			}
		}
