/*
 * Turns playback broadcasts from the audio service into updates of the owning Radio76894 screen:
 * the play and pause buttons, the seek bar, the elapsed time and the track title. Every broadcast
 * is ignored unless the activity's playlist is the one the service is playing, so events for
 * another playlist never touch this screen. The activity creates and registers this receiver in
 * onStart and unregisters it in onStop.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio76894$AudioServiceReceiver extends BroadcastReceiver {

	final Radio76894 activity;

	public Radio76894$AudioServiceReceiver(Radio76894 radio76894) {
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

		String action = intent.getAction();

		// isPlayingPlaylist is also false while audioService or the activity playlist is null, so
		// nothing is updated before the service is bound.
		if (activity.isPlayingPlaylist()) {
			if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
				String value = intent.getStringExtra("teldedor.burundiradio.extra.STATE");
				intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
				// PlaybackState.valueOf throws when the STATE extra is missing or is not a
				// constant name, so every STATE_CHANGED broadcast must carry a valid state.
				PlaybackState state = PlaybackState.valueOf(value);

				switch (state) {
				// Preparing resets the seek bar and clock to 0:00 and already shows the pause
				// button.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.showElapsedTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;

				case Playing:
					Radio76894.isSeekBarEnabled();
					Radio76894.isTimeEnabled();
					activity.refreshPlaybackState();
					activity.updatePlayPauseButtons(true);
					activity.showElapsedTime();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.pauseProgress();
					break;

				// On Stopped the title is blanked unless it already reads the no_track text, so
				// that message survives a stop.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showElapsedTime();
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				default:
					break;
				}

				// The list redraws after every state change so the rows can show the new state;
				// the cast assumes the adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} // broadcast state changed
			else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
				// UI update requested
				if (activity.seekBar != null) {
					// With a seek bar, the bar and the clock move together; without one only the
					// clock updates. A missing SEEK_POSITION extra counts as 0.
					int seekPosition = intent.getIntExtra(
							"teldedor.burundiradio.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setElapsedTime(TimeFormat.format(seekPosition));
				} else {
					Radio76894.isTimeEnabled();
					int seekPosition = intent.getIntExtra(
							"teldedor.burundiradio.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormat.format(seekPosition));
				}
			} else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Now-playing text updated
				Radio76894.isNowPlayingEnabled();
				String title = intent.getStringExtra("teldedor.burundiradio.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows no_track; non-empty text is blanked while the
				// service is stopped, unless the title already reads no_track.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = "";
				}
				activity.setTrackTitle(title);
			} else if (!"teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)
					&& "teldedor.burundiradio.broadcast.ERROR".equals(action)) {
				// Only the ERROR action reaches this branch; a null message leaves the current
				// title unchanged.
				String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		} // playing playlist
	}
}
