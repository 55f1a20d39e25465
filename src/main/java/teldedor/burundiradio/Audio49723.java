/*
 * Shows one fixed playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives playback through a bound AudioService. onStart binds the service and
 * registers three receivers; onStop saves, unbinds and unregisters them, so playback and playlist
 * broadcasts reach the screen only while it is started. The playlist is either built at once from
 * the track resource arrays or, when expandable, loaded, expanded and saved by
 * Audio49723_PlaylistManager, whose replies come back as broadcasts. Shuffle and repeat modes live
 * in shared preferences and are copied onto both the activity's playlist and the service's.
 * Context menu actions, track info dialogs and cache requests act on single rows.
 */
package teldedor.burundiradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio49723 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate passes what createFor(this, "list") returns to
	 * ThemeHelper.setup.
	 */
	private static AdFactory adFactory = new AdFactory();

	/**
	 * Records the text in statusText, which onSaveInstanceState keeps and the receivers compare
	 * with no_track, then shows it. The view is looked up again whenever onStop or
	 * startPlayingPlayList has cleared it; if the layout has no title view, only statusText
	 * changes.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}


	/**
	 * Null until the service is bound and again after onDestroy; callers check it for null before
	 * use.
	 */
	AudioService audioService;
	boolean cacheServiceConnected;
	/**
	 * Used for both binds, in onStart and startPlayingPlayList, and for the single unbind in
	 * onStop.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(this);
	private Audio49723$AudioServiceReceiver audioServiceReceiver = null;
	/**
	 * Reread from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private View trackInfoView;
	/**
	 * Saved and restored with the instance state; onPrepareDialog fills the track info dialog only
	 * while it is true.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * The item whose info dialog 3 fetches. It is saved as a parcelable, so a fetch still running
	 * at recreation makes onCreate force a fresh playlist load.
	 */
	AudioItem pendingTrackItem;
	private Audio49723$SetRingtoneReceiver setRingtoneReceiver = null;
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, before any connection arrives, so onStart does not
	 * bind twice and onStop unbinds even a bind that never connected.
	 */
	private boolean bindingRequested = false;
	private ImageButton playButton, pauseButton;

	/**
	 * These flags gate both the context menu entries and their handlers; with the values set here
	 * only Share is offered, plus Track info when the row has an item.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
	 * replays it once refreshMenuItem is found.
	 */
	private boolean refreshPending;
	/**
	 * The list behind the adapter. PlaylistManagerReceiver may replace it outright, and it is
	 * compared with the service's playlist to decide whether broadcasts and controls apply to this
	 * screen.
	 */
	Playlist playlist;
	/**
	 * When null, each cache action falls back to starting AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;

	/**
	 * True when the track arrays need expanding; it decides between the manager path and the
	 * direct build, and whether onStop saves.
	 */
	private boolean playlistExpandable;
	private Audio49723$PlaylistManagerReceiver playlistReceiver = null;
	private CacheRefreshTask playlistLoadTask;
	/**
	 * -1 means no theme chosen yet; onCreate then reads the selected index from ThemeHelper.
	 */
	int themeId = -1;
	private Parcelable listState;
	/**
	 * Added to each list position before use as a playlist index and subtracted for
	 * goto_current_track. Nothing in this class assigns it, so it stays 0.
	 */
	private int listOffset;
	String statusText;
	private int rotationValue = -1;
	private boolean configRetained;
	/**
	 * One Toast is reused, so repeated mode changes update a single toast instead of stacking new
	 * ones.
	 */
	private Toast toast = null;
	boolean timeHidden = false;
	private boolean shareEnabled = true;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	ProgressTicker currentBlinkTask;
	SeekBar seekBar;
	private TextView timeTotal;
	TextView timeCurrent;
	/**
	 * Posts the error tasks from onPrepareDialog so they run after that callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started while paused and stopped in every other state; see startProgressTicker and
	 * stopProgressTicker.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));
	/**
	 * updateSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater(this);
	private static boolean showAds = true;

	private ServiceConnection cacheConnection = new AudioCacheConnection(this);

	final void expandPlaylist() {
		// Publishes a playlist built with the current shuffle and repeat modes and asks the
		// manager to expand it from the track resource arrays and then save it to the JSON file.
		// setPlaylist has to run before startService so the manager works on this list. The result
		// comes back to PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR.
		final Intent intent = new Intent("teldedor.burundiradio.Audio49723.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio49723_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Audio49723/" + "playlist_400697_215647_49723")
				.setExpandMode(PlaylistExpandMode.AUTOMATIC)
				.setShuffleMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			Audio49723_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", R.array.Audio49723_track_files);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio49723_track_titles);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio49723_track_descriptions);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio49723_track_types);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Audio49723_playlist.json");
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays up until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
			// status.
			showRefreshProgress();

		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// With no playlist to expand, the list is redrawn from the current playlist, which may
			// be null.
			refreshListView(getListView());

		}
	}

	/**
	 * Counterpart of startProgressTicker: it stops progressTicker and leaves the elapsed time
	 * visible. It runs on Preparing, Playing and Stopped.
	 */
	void stopProgressTicker() {
		if ((progressTicker != null) && (timeCurrent != null)) {
			progressTicker.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	private void savePlaylistPosition() {
		// Stores the first visible row and its pixel offset so refreshListView can restore the
		// scroll with setSelectionFromTop. A top of -24, for example, means that row is scrolled
		// 24 px above the list's edge; an empty list stores 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current index are stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, so the values are stored before onPause returns.
				editor.commit();
			}
		}
	}

	final void savePlaylist() {
		// The manager's static slot is filled before the intent is sent, so the service writes
		// this activity's playlist, even if it is null.
		final Intent intent = new Intent("teldedor.burundiradio.Audio49723.PlaylistManager.action.SAVE", null, this, Audio49723_PlaylistManager.class);
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Audio49723_playlist.json");
		Audio49723_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	private void showToast(String message) {
		// Null or empty messages show nothing.
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean show) {
		// show asks for the playing look, but it counts only when the service holds this playlist.
		// Exactly one of play and pause is visible: pause only for show=true with a matching
		// playlist, play in every other case.
		final boolean isPlaylistTrack = (show) && (isServicePlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaylistTrack) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaylistTrack) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True when the service holds the same playlist as this activity, whatever its playback state;
	 * it does not mean audio is playing.
	 */
	final boolean isServicePlayingPlaylist() {
		return ((audioService != null) && (playlist != null) &&
				(playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	void startPlayingPlayList(int selectedIndex) {
		// The playlist's index moves even when no service is bound and nothing is played.
		if (playlist != null) {
			playlist.setCurrentIndex(selectedIndex);
		}
		// The item comes from the adapter, so selectedIndex must be a valid adapter position.
		AudioItem item = (AudioItem) getListAdapter().getItem(selectedIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				audioService.setContinuous(false);
				// The service gets the playlist and a non-continuous mode first, then a play
				// intent carrying TRACK_INDEX.
				final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", selectedIndex);
				startService(playIntent);
				// Clearing the cached view makes updateSeekBar reload the title from the service's
				// now-playing text.
				trackTitleView = null;
				// If onStart's bind has not connected yet, it binds again with the play intent;
				// otherwise the seek bar is refreshed now.
				if (!serviceBound) {
					bindingRequested = true;
					bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// REPEAT_MODE lives in the shared preferences file, not the activity's own preferences; a
		// missing key gives OFF, and a stored name must match a RepeatMode constant or valueOf
		// throws.
		SharedPreferences sharedPreferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			repeatMode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final void hideRefreshProgress() {
		// Clearing refreshPending as well keeps a menu created later from showing the spinner
		// again.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		this.refreshPending = false;
	}

	final ShuffleMode getPlaylistMode() {
		ShuffleMode shuffleMode = null;

		// PLAYLIST_MODE is read from the same preferences file as REPEAT_MODE; a missing key gives
		// SEQUENTIAL.
		SharedPreferences sharedPreferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			shuffleMode = ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void setPlaylistMode(ShuffleMode shuffleMode, String message) {
		// Every switch to SHUFFLE reshuffles, even when the list is already shuffled, for example
		// when shuffle_mode_on is picked twice from the options menu.
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffleMode);
			// the service's list is shuffled on its own unless it already follows this list's order
			if ((shuffleMode == ShuffleMode.SHUFFLE) && ((playlist == null) || (!servicePlaylist.hasSameOrder(playlist)))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);

		// The choice is persisted so getPlaylistMode returns it for later playlists and later
		// launches.
		SharedPreferences sharedPreferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Unlike shuffle, the service gets the repeat mode directly rather than through its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		SharedPreferences sharedPreferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	final void updateSeekBar() {
		// The seek bar is looked up again on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// Only a service holding this playlist enables the bar; for any other case the bar is
			// disabled and left as it is.
			if ((audioService != null) && (isServicePlayingPlaylist())) {
				seekBar.setEnabled(true);
				if (audioService.isActive()) {

					seekBar.setMax(audioService.getDuration());
					// A cleared title view, as after startPlayingPlayList, is the signal to reload
					// the now-playing text.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// The service reports -1 when it has no position or duration; both are then
					// shown as 0:00, and position -1 puts the bar at 0.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// seekUpdater is scheduled only while playing; the Playing broadcast calls
						// this method again to resume it.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					// A service that is not active keeps the bar enabled but at 0.
					seekBar.setProgress(0);
				}
				// A new listener replaces the old one on every call.
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String playTime) {
		// The label is looked up lazily and cached; a layout without it makes this call do
		// nothing.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(playTime);
		}
	}

	void setCurrentTime(String playTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(playTime);
		}
	}

	/**
	 * Puts the bar at 0 and elapsed time at 0:00; the Stopped broadcast calls this.
	 */
	void resetPlaybackDisplay() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	private boolean isPhoneCapable() {
		boolean phoneCapable = false;
		// A missing TelephonyManager counts as phone capable; otherwise any phone type other than
		// PHONE_TYPE_NONE does. A device reporting PHONE_TYPE_NONE returns false, so the ringtone
		// entry is not offered.
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			phoneCapable = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		} else {
			phoneCapable = true;
		}
		return phoneCapable;
	}

	private void setAsRingtone(int position, int type) {

		boolean externalStorageAllowed = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			externalStorageAllowed = true;
		}
		if (externalStorageAllowed) {
			if (playlist != null) {
				AudioItem selectedItem = null;
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				}
				if (selectedItem != null) {
					if (selectedItem.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if ((isPhoneCapable()) || (type != RingtoneManager.TYPE_RINGTONE)) {
						final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", selectedItem);
						ringtoneIntent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getRingtoneTypeName(int type) {
		String ringtoneType = null;
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException, so callers must pass one of them.
		switch (type) {
			case (RingtoneManager.TYPE_RINGTONE):
				ringtoneType = getString(R.string.ringtone);
				break;
			case (RingtoneManager.TYPE_NOTIFICATION):
				ringtoneType = getString(R.string.notification_sound);
				break;
			case (RingtoneManager.TYPE_ALARM):
				ringtoneType = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneType;
	}

	void refreshIndicators() {
		// Both indicators follow the stored modes, not the playlist's own fields.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	private void showRefreshProgress() {
		// Without the menu item, because the menu is not built yet or refresh was removed, the
		// request is kept in refreshPending for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshPending = false;
		} else {
			this.refreshPending = true;
		}
	}

	// "title (artist, album, year)" followed by the link when the item allows it
	private String describeItem(AudioItem audioItem) {
		String description;
		if (audioItem != null) {
			description = audioItem.getTitle();
			if ((description != null) && (description.length() > 0)) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Example: title "Song", no artist, album "A", year "1999" gives "Song (A, 1999)".
				// With an artist, the artist comes first and album and year follow after commas.
				if (hasArtist || hasAlbum || hasYear) {
					String details = description + " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasAlbum) {
						details += album;
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasYear) {
						details += year;
					}
					description = details + ")";
				}
				// An item that includes its URI gets it appended after a space.
				if (audioItem.includesUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += audioItem.getUri();
				}
			} else {
				// An item with no title is described by its URI alone, or by an empty string.
				String uri = audioItem.getUri();
				if ((uri != null) && (uri.length() > 0)) {
					description = audioItem.getUri();
				} else {
					description = "";
				}
			}
		} else {
			description = "";
		}
		// The text always goes through the listening_to string, so even a null item yields
		// non-empty text.
		return getString(R.string.listening_to, description);
	}

	void refreshListView(ListView listView) {
		// The argument is only checked for null; scrolling below uses getListView().
		if ((listView != null)) {
			// The adapter is created on the first call; later calls only swap in the current
			// playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio49723));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				// Restores the row and offset written by savePlaylistPosition, or the top of the
				// list when none were saved.
				int index = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// With reloadPending set, playback starts from track 0 when the service is idle, or
			// stopped on another playlist. The flag is cleared whether or not playback starts.
			if ((reloadPending) && (playlist != null) && (audioService != null)) {
				final boolean servicePlayingCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if ((audioService.isIdle()) || ((audioService.isStopped() && (!servicePlayingCurrent)))){
					startPlayingPlayList(0);
				}
				reloadPending = false;
			}
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks the manager to read the JSON file, passing maxAgeMillis as the age limit for a
		// saved copy. Replies come as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the
		// receiver expand the playlist instead.
		final Intent intent = new Intent("teldedor.burundiradio.Audio49723.PlaylistManager.action.LOAD", null,  this, Audio49723_PlaylistManager.class);
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Audio49723_playlist.json");
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private Intent buildShareIntent() {
		String msg = "";
		// An active service wins: its now-playing text, unless empty or equal to no_track, plus
		// the current item's URI if the item includes one.
		if ((audioService != null) && (audioService.isActive())) {
			final String title = audioService.getNowPlayingText();
			final String noTrackText = getString(R.string.no_track);
			if ((title != null) && (title.length() > 0) && (!title.equals(noTrackText))) {
				msg = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.includesUri())) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				msg = describeItem(playlist.getCurrentItem());
			}
		}

		// When nothing is found, for example with the service inactive and index -1, the app name
		// is shared instead.
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The player controls come from a stub; if inflating returns nothing, the stub is hidden
		// and the lookups below find no buttons.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated layout keeps its own id.
			viewStub.setInflatedId(View.NO_ID);
			View inflatedHierarchy = viewStub.inflate();
			if (inflatedHierarchy == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) inflatedHierarchy.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// parseColor throws IllegalArgumentException for a malformed string; the title
					// then keeps its layout color.
					try {
						int color = Color.parseColor("#4d4d4d");
						trackTitleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Play and pause are cached in fields, which updatePlayPauseButtons also uses; prev, next
		// and the two indicator boxes are only wired to onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		Analytics.init(this);
		// A theme is read only if the field still holds -1.
		if (themeId == -1) {
			themeId = ThemeHelper.getSelectedIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setup(actionBar, false, adFactory.createFor(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();


		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {

			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio49723_background_image);
		}
		boolean isGettingTrackInfo = false;
		// Restores the track info dialog state, the title, and the refresh flags written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item or an open info dialog both count as fetching track info.
			if (pendingTrackItem != null) {
				isGettingTrackInfo = true;
			} else {
				isGettingTrackInfo = this.showingTrackInfo;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		this.reloadPending = false;
		// While the manager is idle, the playlist source is chosen here: expandable lists load
		// asynchronously through the manager, other lists are built from the track arrays and
		// shown at once. While the manager is working, its result arrives through the receiver
		// registered in onStart, so only the refresh flags and spinner are set up.
		if (!Audio49723_PlaylistManager.isWorking(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio49723_track_types, R.array.Audio49723_track_files);
			if (playlistExpandable) {

				this.needRefreshAction = true;
				// a saved playlist up to one day old is reused unless track info is being restored
				long maxAgeMillis = (this.showingTrackInfo) || (isGettingTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS;

				loadPlaylist(maxAgeMillis);
			} else {

				PlaylistBuilder playlistBuilder = new PlaylistBuilder(this)
						.setName("Audio49723/" + "playlist_400697_215647_49723")
						.setTracks(this, R.array.Audio49723_track_files, R.array.Audio49723_track_titles, R.array.Audio49723_track_descriptions, R.array.Audio49723_track_types)
						.setExpandMode(PlaylistExpandMode.AUTOMATIC)
						.setShuffleMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName());
				// The direct path needs no manager round trip, so the list is filled before
				// onCreate returns.
				playlist = playlistBuilder.build();
				refreshListView(listView);
			}
		} else {
			// After recreation the flags came from the bundle; only a cold start must compute
			// them.
			if (savedInstanceState == null) {

				playlistExpandable = Playlist.isExpandable(this, R.array.Audio49723_track_types, R.array.Audio49723_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			if (Audio49723_PlaylistManager.isExpanding(this)) {

				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this);
		ActivityTheme.apply(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// The display rotation at creation is kept in rotationValue.
			rotationValue = display.getRotation();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Cancels any running info fetch and drops references to the service and the background
		// image.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from the background, an expandable playlist is refreshed from the manager's
		// last finished step: a new expansion if it last expanded, or a load of a file up to one
		// day old if it last saved.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio49723_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The scroll state is held until onResume applies it and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Row position plus listOffset gives the playlist index; a negative result is ignored.
		int index = position + listOffset;
		if (index >= 0) {
			startPlayingPlayList(index);
			Analytics.trackEvent("Audio", "Play", "Audio49723");
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// configRetained is set here and cleared in onPause.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are written back unless the manager is already saving.
		if (playlistExpandable) {
			if (!Audio49723_PlaylistManager.isSaving(this)) {

				savePlaylist();
			}
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}
		// Unbinding when only bindingRequested is set also covers a bind that has not connected
		// yet.
		if (serviceBound || bindingRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		// Receivers are unregistered and cleared so that onStart registers fresh ones; while
		// stopped, no playback or playlist broadcasts reach the screen.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clearing the cached views makes the next start look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Key names here must match the ones read in onCreate and onRestoreInstanceState, or
		// restore finds nothing.
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null)  {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		// The scroll offset is saved only when the info dialog's view exists; otherwise
		// trackInfoScrollY keeps its earlier value but is not written.
		final boolean showingInfo = (showingTrackInfo && (trackInfoView != null));
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingInfo) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.applyNavigation(actionBar, themeId);

		playerType = PodcastPreferences.getPlayerType(this);
		// Binds with a START intent unless a bind is already in place or pending.
		if ((!serviceBound) && (!bindingRequested)) {
			bindingRequested = true;
			final Intent startIntent = new Intent("teldedor.burundiradio.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only if onStop has cleared it, so repeated
		// starts do not register twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
			intentFilter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
			intentFilter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
			intentFilter.addAction("teldedor.burundiradio.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio49723$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio49723$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("teldedor.burundiradio.Audio49723.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio49723$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, intentFilter);
			}
		}
		// Syncs the seek bar with whatever service is already known; without one, the bar is
		// disabled.
		updateSeekBar();
		Analytics.trackScreen(this, "Audio");
	}

	private void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Any shuffle mode other than SHUFFLE shows the off icon.
			switch(shuffleMode) {
				case SEQUENTIAL :
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// Any repeat mode other than ONE_TRACK and ALL_TRACKS shows the off icon.
			switch(repeatMode) {
				case OFF :
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Counterpart of stopProgressTicker; the receivers call it when playback is paused.
	 */
	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Scroll position and playback index are saved on every pause, so refreshListView can
		// restore them later.
		savePlaylistPosition();
		configRetained = false;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret = false;
		// The item id carries the row position and the group id picks the action; an id of -1 or
		// an unknown group goes to super, and any handled group returns true.
		int index = item.getItemId();
		if (index != -1) {

			// Converts the row position back to a playlist index, the reverse of what
			// onCreateContextMenu does when it stores raw positions.
			index += listOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Builds a text share for this row from describeItem, or toasts when the
					// playlist or item is missing.
					if (shareAllowed) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String msg = describeItem(audioItem);
								if (msg.length() == 0) {
									msg = getString(R.string.listening_to, ThemeHelper.getAppName(this, this.themeId));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if ((playlist != null)) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							trackItem.getType().isLiveStream();
							// The item is kept for onPrepareDialog, which starts the fetch when
							// progress dialog 3 is shown.
							pendingTrackItem = trackItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if ((playlist != null)) {
						AudioItem trackItem = playlist.getItem(index);
						// Only downloadable items that are not live streams are downloaded; this
						// group asks for autoplay after the download.
						if ((trackItem != null) && trackItem.isDownloadable() && (!trackItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("teldedor.burundiradio.extra.FROM_URI", trackItem.getUri());
								intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio49723");
						}
					}
					break;
				case 12:
					if ((playlist != null)) {
						AudioItem trackItem = playlist.getItem(index);
						// Same as the previous group, but without autoplay.
						if ((trackItem != null) && trackItem.isDownloadable() && (!trackItem.getType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("teldedor.burundiradio.extra.FROM_URI", trackItem.getUri());
								intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the cache service itself; without it, nothing happens.
					if ((playlist != null) && (audioCacheService != null)) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							audioCacheService.cancelDownload(trackItem.getUri());
						}
					}
					break;
				case 14:
					startPlayingPlayList(index);
					Analytics.trackEvent("Audio", "Play", "Audio49723");
					break;
				case 15:
					startPlayingPlayList(index);
					Analytics.trackEvent("Audio", "Play", "Audio49723");
					break;
				case 16:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds.
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
						audioService.setPlayerType(0);
						audioService.setContinuous(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
						audioService.setPlayerType(0);
						audioService.setContinuous(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean refresh = false;
						// For the current track, playback restarts at 0 and its cached size is
						// reset to 0. For any other row only the cached size is reset, and only
						// when the cache service exists. The list redraws only if something
						// changed.
						if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(index))) {
							audioService.setPlayerType(0);
							audioService.setContinuous(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getItemUri(index), 0);
							}
							refresh = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getItemUri(index), 0);
								refresh = true;
							}
						}
						if (refresh) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if ((playlist != null)) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							if (audioCacheService != null) {
								// Deletes the row's cached file directly, or through a DELETE
								// intent when the cache service is null.
								audioCacheService.deleteCachedFile(trackItem.getUri());
							} else {
								Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("teldedor.burundiradio.extra.FROM_URI", trackItem.getUri());
								startService(intent);
							}
						}
					}

					break;
				default:
					return super.onContextItemSelected(item);
			}

			ret = true;
		} else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries store the raw row position as their item id; onContextItemSelected adds
		// listOffset back. With no playlist or an invalid index, no entries are added.
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem audioItem = playlist.getItem(index);
				if ((audioItem != null)) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed) {
					// The ringtone entry also needs a device that can take calls.
					if (isPhoneCapable()) {
						menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationAllowed) {
					menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);

				}
			}
		}
	}

	/**
	 * 0 comes from DialogFactory. 2 is the track info dialog, whose view is kept in trackInfoView
	 * for onPrepareDialog and onSaveInstanceState. 3 is a progress dialog whose cancel listener
	 * stops the fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				// Android creates each dialog id once and calls onPrepareDialog before every
				// showing, so this view is filled there, not here.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissListener(this))
						.setOnCancelListener(new CancelListener(this)).create();
				break;
			case 3: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each of the five metadata sections shows its heading, divider and text only when its
		// value is non-empty; the title instead falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted, so it runs on a later turn of the main thread after this
							// method returns.
							scrollView.post(new ScrollTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Chooses the fetcher by item: live streams go to RemoteTrackInfoLoader, assets to
			// MetadataLoader with a descriptor opened from the playlist folder, and other URIs to
			// RemoteInfoTask. Each task is kept in trackInfoTask so onDestroy can cancel it.
			AudioItem trackItem = pendingTrackItem;
			if (trackItem != null) {
				if (trackItem.getType().isLiveStream()) {
					pendingTrackItem = trackItem;
					TrackInfoCallback callback = new TrackInfoCallback(this, trackItem);
					RemoteTrackInfoLoader task = new RemoteTrackInfoLoader(callback);
					trackInfoTask = task;
					task.execute(new String[]{trackItem.getUri()});
				} else {
					pendingTrackItem = trackItem;
					MetadataInfoCallback callback = new MetadataInfoCallback(this, trackItem);
					if (trackItem.isAsset()) {
						MetadataLoader task = new MetadataLoader(callback);
						trackInfoTask = task;
						try {
							String fileName = trackItem.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3"; a null
							// or empty folder gives "a.mp3".
							String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ErrorInfoTask(this, trackItem));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{trackItem.getUri()});
					}
				}
			} else {
				// Showing dialog 3 without a pending item posts a toast and logs an analytics
				// event.
				if (handler != null) {
					handler.post(new ToastErrorTask(this));
				}
				Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it reflects playback at that
		// moment.
		if (shareEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ThemeHelper.inflateMenu(inflater, menu);
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// shown now that the item is found.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.refreshPending) {

				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean consumed = false;
		// consumed stays false for both shuffle entries, and for repeat entries when no playlist
		// exists, so those fall through to ThemeHelper.handleItem and then super. The method
		// returns true if any of them handled the item.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {

					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				consumed = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so the expanded list can return to it.
				savePlaylistPosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio49723");
				Analytics.logEvent("Audio", "Refresh", null);
				consumed = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				consumed = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					// Scrolls to the service's current track when it plays this playlist; the
					// break inside the if skips the no_current_track toast.
					if ((audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.getCurrentIndex() != -1)) {
						getListView().setSelection(playlist.getCurrentIndex() - listOffset);
						consumed = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				consumed = true;
				break;
		}
		if ((!consumed) && (!ThemeHelper.handleItem(this, item)) && (!super.onOptionsItemSelected(item))) {
			return false;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry matching each stored mode; any repeat mode other than ONE_TRACK
		// and ALL_TRACKS checks Off.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				ShuffleMode shuffleMode = getPlaylistMode();
				int subItemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(subItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int subItemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case ONE_TRACK :
						subItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						subItemId = R.id.repeat_mode_all;
						break;
					case OFF :
						subItemId = R.id.repeat_mode_off;
						break;
					default:
						subItemId = R.id.repeat_mode_off;
						break;
				}
				item = subMenu.findItem(subItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Read and cleared by refreshListView; onCreate sets it false.
	 */
	boolean reloadPending;

	@Override
	public void onClick(View v) {
		if (v != null) {
			final int viewId = v.getId();

		// Play sends the playlist's current index, or 0 without a playlist, together with the
		// playlist itself.
		if (viewId == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(0);
				Intent playIntent = new Intent(audioService.getPlayAction(), null,  this, audioService.getClass());
				int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
				playIntent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", trackIndex);
				playIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
				startService(playIntent);
				Analytics.trackEvent("Audio", "Play", "Audio49723");
			}
		} else if (viewId == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				startService(pauseIntent);
			}
		} else if (viewId == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
		} else if (viewId == R.id.prev) {
			// When the service holds another list, previous and next only move this playlist's
			// selection, and the adapter redraws to show it.
			if (isServicePlayingPlaylist()) {
				Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
				startService(previousIntent);
			} else if (playlist != null) {
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.next) {
			if (isServicePlayingPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				startService(nextIntent);
			} else if (playlist != null) {
				playlist.moveToNext(SkipReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (viewId == R.id.indicator_shuffle_box) {
			// Each tap toggles shuffle and toasts the new state.
			if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
				setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (viewId == R.id.indicator_repeat_box) {
			final RepeatMode repeatMode = getRepeatMode();
			// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
			switch (repeatMode) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS , getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}}

	void mergePlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service without losing its place. If the service's list matches
		// this.playlist, no index is remapped; if it is a different playlist altogether, the
		// method returns and the service keeps its list.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// keep the track the service is on selected in the new list
					int currentTrack = currentPlaylist.getCurrentIndex();
					if ((currentTrack == -1) || (!AudioItem.isSame(currentPlaylist.getItem(currentTrack), audioService.getCurrentItem()))) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The playback state is copied before the swap, so the new list reports what the
				// service is doing.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(0);
		}
	}

	boolean isTrackCached(String uri) {
		// True only for a non-empty URI whose local cache path exists on disk; false whenever the
		// cache service is null.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
}
