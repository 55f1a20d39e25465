/*
 * Drives the radio playlist screen: it obtains the station playlist, lists it, and controls
 * playback through a bound AudioService. The playlist is either built straight from resource
 * arrays or, when expandable, loaded or expanded through Radio76894_PlaylistManager, whose
 * broadcasts arrive in PlaylistManagerReceiver. Playback state comes back from the service through
 * AudioServiceReceiver. onStart binds the service and registers the three receivers, and onStop
 * undoes both, so the screen only reacts to broadcasts while it is started. Buttons and
 * context-menu entries become start intents for the audio, cache and ringtone services, while the
 * instance bundle and preferences carry UI state across recreation.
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
import android.os.AsyncTask;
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio76894 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * This stays null until the service connection provides it and is cleared in onDestroy, so
	 * callers check it before use.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection;
	private Radio76894$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection cacheServiceConnection;
	private Radio76894$SetRingtoneReceiver ringtoneReceiver;
	private Radio76894$PlaylistManagerReceiver playlistManagerReceiver;
	private Toast toast;

	private ImageView backgroundImage;

	private static boolean sFirstLaunch = true;

	private CacheRefreshTask loadTask;

	/**
	 * The playlist shown in the list. It is compared with the service's playlist through
	 * isSamePlaylist to decide whether broadcasts and buttons apply to this screen.
	 */
	Playlist playlist;

	private boolean playlistExpandable;

	AudioCacheService audioCacheService;

	TextView timeCurrentView;

	SeekBar seekBar;

	private ImageButton stopButton;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView trackTitleView;

	boolean timeHidden;

	private View trackInfoView;

	AudioItem trackInfoItem;

	private final Handler handler = new Handler();

	boolean serviceBound = false;
	/**
	 * bindRequested blocks a second bindService between the request and the connection. onStop
	 * unbinds if either flag is set and clears both.
	 */
	private boolean bindRequested = false;

	/**
	 * -1 means onCreate has not yet read the selected theme index.
	 */
	int themeId = -1;

	private MenuItem refreshMenuItem;

	private boolean retainingConfig;

	Runnable positionUpdater;

	private boolean ringtoneEnabled;

	private boolean notificationEnabled;

	private boolean alarmEnabled;

	private boolean shareEnabled;

	/**
	 * Added to list positions to get playlist indices, and subtracted again when scrolling to a
	 * playlist index.
	 */
	private int listOffset;

	private boolean shareMenuEnabled;

	private Parcelable listState;

	ProgressTicker progressUpdater;

	/**
	 * Set when the refresh spinner is requested before the options menu exists;
	 * onCreateOptionsMenu shows it once the menu item is found.
	 */
	private boolean progressPending;

	/**
	 * Decides whether the refresh item stays in the options menu; it is set for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;

	/**
	 * When set, the next updateListAdapter call with a bound service starts track 0 if the service
	 * is idle or busy with another playlist.
	 */
	boolean pendingSelection;

	private PlayerType playerType;

	private int screenRotation;

	private static AdFactory adFactory = new AdFactory();
	boolean showingTrackInfo;
	String trackInfoDescription;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoTitle;
	String trackInfoShoutcast;
	/**
	 * Scroll offset of the track-info description, carried through the instance bundle.
	 */
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;
	AsyncTask backgroundTask;
	/**
	 * The last text passed to setTrackTitle. The receivers compare it with no_track, and it is
	 * restored after recreation.
	 */
	String statusText;
	boolean cacheServiceConnected;

	public Radio76894()
	{
		playerType = PlayerType.STREAM;
		toast = null;
		audioServiceConnection = new Radio76894$AudioServiceConnection(this);
		cacheServiceConnection = new Radio76894$AudioCacheServiceConnection(this);
		serviceBound = false;
		bindRequested = false;
		themeId = -1;
		ringtoneEnabled = false;
		notificationEnabled = false;
		alarmEnabled = false;
		shareEnabled = true;
		shareMenuEnabled = false;
		timeHidden = false;
		screenRotation = -1;
		// progressUpdater runs BlinkTask while playback is paused; positionUpdater is posted with
		// a one-second delay from refreshPlaybackState while playing.
		progressUpdater = new ProgressTicker(new Radio76894$BlinkTask(this));
		positionUpdater = new PositionUpdateRunnable(this);
	}

	/**
	 * Builds the text used to share an item: the title, then any of artist, album and year in
	 * parentheses joined by commas, then the URI when includesUri is set. For example, title
	 * "Song" with no artist, album "A" and year "1999" gives "Song (A, 1999)". The result is
	 * always formatted through listening_to, even when the text is empty or the item is null.
	 */
	private String describeItem(AudioItem audioItem)
	{
		String text = "";
		if (audioItem != null)
		{
			text = audioItem.getTitle();
			if (text != null && text.length() > 0)
			{
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				if (artist != null && artist.length() > 0)
					hasArtist = true;
				else
					hasArtist = false;
				if (album != null && album.length() > 0)
					hasAlbum = true;
				else
					hasAlbum = false;
				if (year != null && year.length() > 0)
					hasYear = true;
				else
					hasYear = false;
				if (hasArtist || hasAlbum || hasYear)
				{
					text = (new StringBuilder(String.valueOf(text))).append(" (").toString();
					if (hasArtist)
					{
						text = (new StringBuilder(String.valueOf(text))).append(artist).toString();
						// Album and year each get a leading comma only because an artist already
						// precedes them.
						if (hasAlbum)
							text = (new StringBuilder(String.valueOf(text))).append(", ").append(album).toString();
						if (hasYear)
							text = (new StringBuilder(String.valueOf(text))).append(", ").append(year).toString();
					} else
					if (hasAlbum)
					{
						text = (new StringBuilder(String.valueOf(text))).append(album).toString();
						if (hasYear)
							text = (new StringBuilder(String.valueOf(text))).append(", ").append(year).toString();
					} else
					if (hasYear)
						text = (new StringBuilder(String.valueOf(text))).append(year).toString();
					text = (new StringBuilder(String.valueOf(text))).append(")").toString();
				}
				if (audioItem.includesUri())
				{
					if (text.length() > 0)
						text = (new StringBuilder(String.valueOf(text))).append(" ").toString();
					text = (new StringBuilder(String.valueOf(text))).append(audioItem.getUri()).toString();
				}
			} else
			{
				// Without a title, the URI is used whether or not includesUri is set.
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
					text = audioItem.getUri();
				else
					text = "";
			}
		}
		return getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
			text
		});
	}

	/**
	 * index is a playlist index and type a sound type (RingtoneManager.TYPE_RINGTONE,
	 * TYPE_NOTIFICATION or TYPE_ALARM, as in getRingtoneTypeName). Each refusal path shows a long
	 * toast and returns without starting the service.
	 */
	private void setAsSound(int index, int type)
	{
		// Any storage state other than mounted refuses, naming the sound type in the toast.
		if (!"mounted".equals(Environment.getExternalStorageState()))
		{
			Toast.makeText(this, getString(teldedor.burundiradio.R.string.unable_to_set_no_external_storage, new Object[] {
				getRingtoneTypeName(type)
			}), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null)
		{
			AudioItem audioItem = null;
			if (playlist.isValidIndex(index))
				audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				if (audioItem.getType().isLiveStream())
				{
					Toast.makeText(this, getString(teldedor.burundiradio.R.string.unable_to_set_live_stream, new Object[] {
						getRingtoneTypeName(type)
					}), Toast.LENGTH_LONG).show();
				} else
				if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE)
				{
					Toast.makeText(this, teldedor.burundiradio.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else
				{
					// The service receives the item, the playlist folder and the sound type. Its
					// outcome is broadcast as RINGTONE_SET or ERROR, which SetRingtoneReceiver
					// listens for.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", audioItem);
					intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
					return;
				}
			} else
			{
				Toast.makeText(this, teldedor.burundiradio.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else
		{
			Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than maxAge milliseconds. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent = new Intent("teldedor.burundiradio.Radio76894.PlaylistManager.action.LOAD", null, this, Radio76894_PlaylistManager.class);
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Radio76894_playlist.json");
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and otherwise swaps in the current playlist.
	 * It then restores the saved scroll position and handles a pending selection. It does nothing
	 * when listView is null.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView == null)
			return;
		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(this, playlist, teldedor.burundiradio.R.layout.audio_list_row_radio76894));
		} else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			int listIndex = preferences.getInt("listIndex", 0);
			int listTop = preferences.getInt("listTop", 0);
			// listIndex and listTop come from saveListPosition; both default to 0, which is the
			// top of the list.
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		if (pendingSelection && playlist != null && audioService != null)
		{
			boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
			// Track 0 is started only when the service is idle, or active with a different
			// playlist, so a running copy of this playlist is not restarted.
			if (audioService.isIdle() || audioService.isActive() && !same)
				playTrack(0);

			// The flag clears only when both the playlist and the service exist; otherwise it
			// waits for a later call.
			pendingSelection = false;
		}
	}

	/**
	 * Applies the mode to both the screen's and the service's playlist and stores its name under
	 * PLAYLIST_MODE, where getPlaylistMode reads it back. A non-empty message is shown as a toast.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message)
	{
		if (playlist != null)
			playlist.setShuffleMode(shuffleMode);

		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();

		if (servicePlaylist != null)
			servicePlaylist.setShuffleMode(shuffleMode);

		SharedPreferences preferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Follows the same pattern for repeat mode: service, screen playlist, then REPEAT_MODE in the
	 * shared AudioActivity preferences.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);

		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		SharedPreferences preferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Reuses a single Toast, so a new message replaces the text of the same toast. Null or empty
	 * text is ignored.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown only when playing is true and this activity's playlist is the one the service
	 * plays; otherwise play is shown. The buttons are looked up on first use and cached.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause;
		if (playing && isPlayingPlaylist())
			showPause = true;
		else
			showPause = false;
		if (playButton == null)
			playButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.play);
		if (playButton != null)
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.pause);
		if (pauseButton != null)
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	static boolean isSeekBarEnabled()
	{
		return false;
	}

	// True when the cache service holds a local copy of the given URI
	boolean isCached(String uri)
	{
		// The path returned by getLocalPath must exist as a file on disk.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Selects index in the playlist, hands the playlist to the service and sends it a play intent
	 * for that index. Nothing happens unless the adapter returns an item for index and the service
	 * is set.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		if (getListAdapter().getItem(index) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(3);
			audioService.setContinuous(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackState reload the title from the
			// service.
			trackTitleView = null;
			// Before the connection is up, the same play intent is also used to bind; otherwise
			// the controls are refreshed at once.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else
			{
				refreshPlaybackState();
			}
		}
	}

	// Hands a new playlist to the service, keeping the service's current track selected in it
	void syncService(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				// If the service's playlist already matches this screen's, its index is kept.
				// Otherwise, for the same playlist, the service's current item is located in the
				// new one, first as an item and then by URI. For a different playlist the method
				// returns without handing anything over.
				if (!current.matches(playlist))
				{
					if (!current.isSamePlaylist(newPlaylist))
						return;
					int index = current.getCurrentIndex();
					// The service index is reused only while it still points at the item being
					// played. For example, index 4 holding a different item than getCurrentItem is
					// recomputed.
					if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						} else
						{
							index = -1;
						}
					}
					// An index of -1 (not found) leaves the new playlist's own current index in
					// place.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The playback state is copied whenever the service has a playlist, matched or
				// not.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// This is also reached when the service has no playlist yet.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(3);
		}
	}

	void setElapsedTime(String time)
	{
		// The view is found on first use and cached; onStop does not clear this cache.
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(teldedor.burundiradio.R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(time);
	}

	static boolean isTimeEnabled()
	{
		return true;
	}

	/**
	 * Maps the RingtoneManager sound types used with SetRingtoneService to display names. Any
	 * other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type)
	{
		String name = "";
		switch(type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(teldedor.burundiradio.R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(teldedor.burundiradio.R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(teldedor.burundiradio.R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(type).toString());
		}
		return name;
	}

	void setTrackTitle(String title)
	{
		// statusText is set even when the view can't be found, so the text still reaches
		// onSaveInstanceState.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(teldedor.burundiradio.R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	static boolean isNowPlayingEnabled()
	{
		return true;
	}

	static boolean isCacheEnabled()
	{
		return false;
	}

	/**
	 * Every loaded or expanded playlist gets this mode, whatever REPEAT_MODE is stored.
	 */
	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	/**
	 * Builds a named playlist without tracks, using the stored shuffle mode, and publishes it as
	 * the manager's current playlist. It then asks the manager to fill it from the four track
	 * resource arrays and save it to the JSON file. The outcome arrives as PLAYLIST_EXPANDED or
	 * ERROR, and the refresh spinner runs until then. If building fails, a toast appears and the
	 * list is refreshed with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("teldedor.burundiradio.Radio76894.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio76894_PlaylistManager.class);
		Playlist newPlaylist = (new PlaylistBuilder(this)).setName("Radio76894/radio_playlist_400697_215647_76894").setExpandMode(PlaylistExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null)
		{
			Radio76894_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", teldedor.burundiradio.R.array.Radio76894_track_files);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", teldedor.burundiradio.R.array.Radio76894_track_titles);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", teldedor.burundiradio.R.array.Radio76894_track_descriptions);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", teldedor.burundiradio.R.array.Radio76894_track_types);
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Radio76894_playlist.json");
			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else
		{
			Toast.makeText(this, teldedor.burundiradio.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads PLAYLIST_MODE from the same preferences that setShuffleMode writes, defaulting to
	 * SEQUENTIAL when it is unset. A stored name that is not a ShuffleMode makes valueOf throw.
	 */
	final ShuffleMode getPlaylistMode()
	{
		ShuffleMode shuffleMode = ShuffleMode.valueOf(getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		if (shuffleMode == null)
			if (playlist != null)
				shuffleMode = playlist.getShuffleMode();
			else
			if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		return shuffleMode;
	}

	/**
	 * Records the first visible row and its pixel offset so updateListAdapter can restore the
	 * scroll with setSelectionFromTop. It also stores the playlist's player state and current
	 * index. These values go into the activity's own preferences, not the shared AudioActivity
	 * file.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View view = getListView().getChildAt(0);
		// With no rows laid out, the offset is 0.
		if (view == null)
			listTop = 0;
		else
			listTop = view.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * This is the check the receivers and buttons rely on: true only with a bound service whose
	 * playlist isSamePlaylist as this screen's.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void showElapsedTime()
	{
		// Does nothing until setElapsedTime has looked up the time view; otherwise it stops the
		// paused ticker and shows the clock.
		if (progressUpdater != null && timeCurrentView != null)
		{
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True when TelephonyManager is unavailable or the phone type is anything other than
	 * TelephonyManager.PHONE_TYPE_NONE.
	 */
	private boolean isPhone()
	{
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
		boolean hasPhone;
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			hasPhone = true;
		else
			hasPhone = false;
		return hasPhone;
	}

	/**
	 * With an active service, the text is listening_to with the now-playing text (skipped when it
	 * is no_track), followed by the current item's URI when included. Otherwise the screen
	 * playlist's current item is described, and if both give nothing the app name is shared. The
	 * result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.isActive())
		{
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(teldedor.burundiradio.R.string.no_track)))
				text = getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
					nowPlaying
				});
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.includesUri())
			{
				if (text.length() > 0)
					text = (new StringBuilder(String.valueOf(text))).append(" ").toString();
				text = (new StringBuilder(String.valueOf(text))).append(currentItem.getUri()).toString();
			}
		} else
		if (playlist != null && playlist.getCurrentIndex() != -1)
			text = describeItem(playlist.getCurrentItem());
		if (text.length() == 0)
			text = getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
				ThemeHelper.getAppName(this, themeId)
			});
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", text);
		return intent;
	}

	/**
	 * Without a menu item yet, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(teldedor.burundiradio.R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
		{
			progressPending = true;
		}
	}

	void resetSeekBar()
	{
		// The seek bar is looked up again after onStop has cleared it.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(teldedor.burundiradio.R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setElapsedTime("0:00");
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Clearing progressPending as well stops a later menu creation from showing the spinner.
		progressPending = false;
	}

	/**
	 * Brings the controls in line with the service, but only for this screen's playlist. A
	 * position of -1 shows 0:00, and while playing, positionUpdater is posted on the time view
	 * with a one-second delay.
	 */
	final void refreshPlaybackState()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.isActive())
			{
				// The title is fetched only after trackTitleView was cleared, either by playTrack
				// or by onStop.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setElapsedTime(TimeFormat.format(position));
				else
					setElapsedTime("0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000L);
			} else
			{
				setElapsedTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager saves whatever is its current playlist, so this screen's playlist is published
	 * just before the SAVE request.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("teldedor.burundiradio.Radio76894.PlaylistManager.action.SAVE", null, this, Radio76894_PlaylistManager.class);
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Radio76894_playlist.json");
		Radio76894_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void pauseProgress()
	{
		// Starts the ticker used while paused; showElapsedTime stops it.
		if (progressUpdater != null)
			progressUpdater.start();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop become intents to the service. Previous and next go to the service when
	 * it plays this playlist; otherwise they only move the selection locally and redraw the list.
	 */
	public void onClick(View view)
	{
		if (view == null)
			return;
		int id = view.getId();
		if (id == teldedor.burundiradio.R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int trackIndex = 0;
				// Play resumes at the playlist's current index; without a playlist it asks for
				// track 0.
				if (playlist != null)
					trackIndex = playlist.getCurrentIndex();
				intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", trackIndex);
				intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.trackEvent("Radio", "Play", "Radio76894");
			}
		} else
		if (id == teldedor.burundiradio.R.id.pause)
		{
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		} else
		if (id == teldedor.burundiradio.R.id.stop)
		{
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		} else
		if (id == teldedor.burundiradio.R.id.prev)
		{
			if (isPlayingPlaylist())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else
			if (playlist != null)
			{
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
			{
				Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		if (id == teldedor.burundiradio.R.id.next)
		{
			if (isPlayingPlaylist())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else
			if (playlist != null)
			{
				playlist.moveToNext(SkipReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else
			{
				Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else
		if (id == teldedor.burundiradio.R.id.indicator_shuffle_box)
		{
			// Shuffle toggles between SEQUENTIAL and SHUFFLE based on the stored mode, not the
			// playlist's.
			ShuffleMode shuffleMode = getPlaylistMode();
			if (shuffleMode == ShuffleMode.SEQUENTIAL)
				setShuffleMode(ShuffleMode.SHUFFLE, getString(teldedor.burundiradio.R.string.audio_shuffle_is_on));
			else
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(teldedor.burundiradio.R.string.audio_shuffle_is_off));
		} else
		if (id == teldedor.burundiradio.R.id.indicator_repeat_box)
		{
			// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. It starts from
			// the playlist's mode, or else the service's, or else OFF.
			RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
			switch(repeatMode)
			{
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(teldedor.burundiradio.R.string.repeating_current_song));
				break;

			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(teldedor.burundiradio.R.string.repeating_all_songs));
				break;

			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(teldedor.burundiradio.R.string.repeat_is_off));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Item ids are list positions and group ids pick the action; listOffset turns the position
	 * into a playlist index. An id of -1 and unknown groups go to the superclass. Every listed
	 * group counts as handled, even when its guard skips the action.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		int index = item.getItemId();
		if (index == -1)
		{
			handled = super.onContextItemSelected(item);
		} else
		{
			index += listOffset;
			switch(item.getGroupId())
			{
			// Each sound item acts only when its flag is on. The constructor leaves all three
			// flags false.
			case 1:
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				break;

			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String text = describeItem(audioItem);
							if (text.length() == 0)
								text = getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
									ThemeHelper.getAppName(this, themeId)
								});
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", text);
						} else
						{
							Toast.makeText(this, teldedor.burundiradio.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else
					{
						Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;

			// Stores the item and opens progress dialog 3; onPrepareDialog then starts the info
			// fetch from trackInfoItem.
			case 6:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 download a downloadable, non-live item through the bound cache
			// service, or else through a DOWNLOAD intent. Group 11 sets AUTOPLAY in the intent and
			// passes true as the last argument of the direct call; group 12 passes false in both.
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
					{
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, true);
						else
						{
							Intent downloadIntent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio76894");
					}
				}
				break;

			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream())
						if (audioCacheService != null)
							audioCacheService.download(audioItem.getUri(), false, false);
						else
						{
							Intent downloadIntent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
				}
				break;

			// Cancelling needs a bound cache service; there is no intent fallback.
			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;

			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio76894");
				break;

			case 15:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio76894");
				break;

			// Pause and stop apply only when the chosen row is the service's current track in this
			// playlist.
			case 16:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.setPlayerType(3);
					audioService.setContinuous(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.setPlayerType(3);
					audioService.setContinuous(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// For the current track, this seeks to 0, and with a bound cache service it sets the
			// item's cached size to 0. The list redraws after the seek or after a size reset.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean sizeReset;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.setPlayerType(3);
						audioService.setContinuous(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setSize(playlist.getItemUri(index), 0);
						sizeReset = true;
					} else
					if (audioCacheService != null)
					{
						audioCacheService.setSize(playlist.getItemUri(index), 0);
						sizeReset = true;
					} else
					{
						sizeReset = false;
					}
					if (sizeReset)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			// Deletion uses the bound cache service, or else falls back to a DELETE intent.
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(audioItem.getUri());
						else
						{
							Intent deleteIntent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, and applies the theme and
	 * action bar. It then restores dialog and title state from the bundle and obtains the
	 * playlist: built directly from the four resource arrays when not expandable, or loaded from
	 * the saved JSON through the manager. If the manager is already loading or expanding, nothing
	 * new is started and its broadcast supplies the playlist.
	 */
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(teldedor.burundiradio.R.layout.audio_list);
		ViewStub viewStub = (ViewStub)findViewById(teldedor.burundiradio.R.id.music_controls);
		if (viewStub != null)
		{
			viewStub.setLayoutResource(teldedor.burundiradio.R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id on the controls view.
			viewStub.setInflatedId(View.NO_ID);
			View controls = viewStub.inflate();
			if (controls == null)
			{
				viewStub.setVisibility(View.GONE);
			} else
			{
				TextView trackTitle = (TextView)controls.findViewById(teldedor.burundiradio.R.id.track_title);
				if (trackTitle != null)
					try
					{
						// parseColor throws IllegalArgumentException for a malformed string, in
						// which case the layout's color is kept.
						trackTitle.setTextColor(Color.parseColor("#575757"));
					}
					catch (IllegalArgumentException e) { }
			}
		}
		if (playButton == null)
			playButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		Analytics.init(this);
		if (themeId == -1)
			themeId = ThemeHelper.getSelectedIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ThemeHelper.setup(actionBar, false, adFactory.createFor(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// A long press on a row opens the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(teldedor.burundiradio.R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(), teldedor.burundiradio.R.drawable.radio76894_background_image);
		boolean restoringTrackInfo = false;
		if (bundle != null)
		{
			// restoringTrackInfo is true while a track-info dialog was showing or its fetch was in progress.
			restoringTrackInfo = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				restoringTrackInfo = true;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		// Not restored from the bundle, so a restart never auto-plays track 0.
		pendingSelection = false;
		boolean managerBusy = Radio76894_PlaylistManager.isLoadingOrExpanding(this);
		if (!managerBusy)
		{
			playlistExpandable = Playlist.isExpandable(this, teldedor.burundiradio.R.array.Radio76894_track_types, teldedor.burundiradio.R.array.Radio76894_track_files);
			if (!playlistExpandable)
			{
				playlist = (new PlaylistBuilder(this)).setName("Radio76894/radio_playlist_400697_215647_76894").setTracks(this, teldedor.burundiradio.R.array.Radio76894_track_files, teldedor.burundiradio.R.array.Radio76894_track_titles, teldedor.burundiradio.R.array.Radio76894_track_descriptions, teldedor.burundiradio.R.array.Radio76894_track_types).setExpandMode(PlaylistExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			} else
			{
				needRefreshAction = true;
				long maxAge = 0L;
				// A saved playlist is accepted if it is under a day old. The maximum
				// age is 0 while a track-info dialog is being restored.
				if (!showingTrackInfo && !restoringTrackInfo)
					maxAge = DateUtils.DAY_IN_MILLIS;
				loadPlaylist(maxAge);
			}
		} else
		{
			// On a fresh start the expandable flag is computed here; after recreation the value
			// from the bundle is kept.
			if (bundle == null)
			{
				playlistExpandable = Playlist.isExpandable(this, teldedor.burundiradio.R.array.Radio76894_track_types, teldedor.burundiradio.R.array.Radio76894_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner again for an expansion still in progress.
			if (Radio76894_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// AudioManager.STREAM_MUSIC makes the volume keys control playback volume here.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this);
		ActivityTheme.apply(this);
		WindowManager windowManager = (WindowManager)getSystemService("window");
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			screenRotation = display.getRotation();
	}

	/**
	 * Items use the list position as id and the action as group, and onContextItemSelected decodes
	 * both. Track info (group 6) and the enabled sound and share entries are offered. Rows outside
	 * the playlist get no items.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, ContextMenu.NONE, teldedor.burundiradio.R.string.audio_context_menu_track_info);
			} else
			{
				menu.setHeaderTitle(teldedor.burundiradio.R.string.audio_context_menu_title);
			}
			// The ringtone entry also requires telephony, matching the check in setAsSound.
			if (ringtoneEnabled && isPhone())
				menu.add(1, info.position, ContextMenu.NONE, teldedor.burundiradio.R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, ContextMenu.NONE, teldedor.burundiradio.R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, ContextMenu.NONE, teldedor.burundiradio.R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, ContextMenu.NONE, teldedor.burundiradio.R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, dialog 2 shows fetched track info in an inflated layout,
	 * and dialog 3 is an indeterminate progress dialog. onPrepareDialog fills dialog 2 and starts
	 * the fetch for dialog 3.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case 2:
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(teldedor.burundiradio.R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(teldedor.burundiradio.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio76894$TrackInfoOkListener(this)).setOnCancelListener(new Radio76894$TrackInfoCancelListener(this)).create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(teldedor.burundiradio.R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio76894$TrackInfoProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share item is removed unless shareMenuEnabled, which the constructor sets to false. The
	 * refresh item exists only when needRefreshAction is set, and a spinner requested earlier is
	 * shown once that item is found.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(teldedor.burundiradio.R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(teldedor.burundiradio.R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else
		{
			menu.removeItem(teldedor.burundiradio.R.id.share);
		}
		ThemeHelper.inflateMenu(menuInflater, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(teldedor.burundiradio.R.id.refresh);
			if (progressPending)
				showRefreshProgress();
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(teldedor.burundiradio.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Cancels any running info fetch and clears the service reference and the background
		// image's drawables.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// A negative index, meaning a position above listOffset, is ignored.
		int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio76894");
		}
		super.onListItemClick(listView, view, position, id);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// handled is an int flag. A value of 0 lets ThemeHelper and then the superclass try the
		// item, so the shuffle items and unknown ids fall through even after acting.
		int handled;
		switch(item.getItemId())
		{
		case teldedor.burundiradio.R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			handled = 1;
			break;

		case teldedor.burundiradio.R.id.refresh:
			// The scroll position is saved first so the rebuilt list can return to it.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio76894");
			Analytics.logEvent("Radio", "Refresh", null);
			handled = 1;
			break;

		case teldedor.burundiradio.R.id.share:
			startActivity(buildShareIntent());
			handled = 1;
			break;

		case teldedor.burundiradio.R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			handled = 0;
			break;

		case teldedor.burundiradio.R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = 0;
			break;

		case teldedor.burundiradio.R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = 1;
			} else
			{
				handled = 0;
			}
			break;

		case teldedor.burundiradio.R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = 1;
			} else
			{
				handled = 0;
			}
			break;

		case teldedor.burundiradio.R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = 1;
			} else
			{
				handled = 0;
			}
			break;

		// Scrolls to the service's current track only when the service plays this playlist;
		// otherwise a toast says there is none.
		case teldedor.burundiradio.R.id.goto_current_track:
			if (playlist != null)
			{
				if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1)
				{
					// Subtracting listOffset turns the playlist index back into a list position.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					handled = 1;
					break;
				}
			}
			Toast.makeText(this, teldedor.burundiradio.R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = 1;
			break;

		default:
			handled = 0;
			break;
		}
		return handled != 0 || ThemeHelper.handleItem(this, item) || super.onOptionsItemSelected(item);
	}

	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause so updateListAdapter can restore it.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each section (artist, album, year, shoutcast, description) is shown with its
	 * heading and divider only when its text is non-empty, and the title falls back to
	 * track_has_no_title. For dialog 3, a fetch suited to the item starts. Live streams use
	 * RemoteTrackInfoLoader, assets have their metadata read from the asset file, and other URIs
	 * use RemoteInfoTask.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Dialog 2 is filled only once showingTrackInfo is set.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.title_text);
				if (titleText != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(teldedor.burundiradio.R.string.track_has_no_title));
				View artistHeading = trackInfoView.findViewById(teldedor.burundiradio.R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(teldedor.burundiradio.R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				View albumHeading = trackInfoView.findViewById(teldedor.burundiradio.R.id.album_heading);
				View albumLine = trackInfoView.findViewById(teldedor.burundiradio.R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				View yearHeading = trackInfoView.findViewById(teldedor.burundiradio.R.id.year_heading);
				View yearLine = trackInfoView.findViewById(teldedor.burundiradio.R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				View shoutcastHeading = trackInfoView.findViewById(teldedor.burundiradio.R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(teldedor.burundiradio.R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				View descriptionHeading = trackInfoView.findViewById(teldedor.burundiradio.R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(teldedor.burundiradio.R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(teldedor.burundiradio.R.id.scrollview);
						// The scroll runnable is posted to the scroll view's queue rather than run
						// during preparation.
						if (scrollView != null)
							scrollView.post(new Radio76894$TrackInfoScrollRunnable(this, scrollView));
					}
				} else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else
		if (id == 3)
		{
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null)
			{
				if (audioItem.getType().isLiveStream())
				{
					trackInfoItem = audioItem;
					StreamInfoCallback streamInfoCallback = new StreamInfoCallback(this, audioItem);
					RemoteTrackInfoLoader trackInfoLoader = new RemoteTrackInfoLoader(streamInfoCallback);
					trackInfoTask = trackInfoLoader;
					trackInfoLoader.execute(new String[] {
						audioItem.getUri()
					});
				} else
				{
					trackInfoItem = audioItem;
					Radio76894$TrackInfoCallback trackInfoCallback = new Radio76894$TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset())
					{
						MetadataLoader metadataLoader = new MetadataLoader(trackInfoCallback);
						trackInfoTask = metadataLoader;
						try
						{
							String assetPath = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when it is
							// non-empty; for example, folder "a" with URI "b.mp3" opens "a/b.mp3".
							if (folder != null && !"".equals(folder))
								assetPath = (new StringBuilder(String.valueOf(folder))).append("/").append(assetPath).toString();
							metadataLoader.execute(new AssetFileDescriptor[] {
								getAssets().openFd(assetPath)
							});
						}
						catch (IOException e)
						{
							// If the asset can't be opened, the fetch state is cleared and the
							// error runnable is posted to the handler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new Radio76894$TrackInfoErrorRunnable(this, audioItem));
						}
					} else
					{
						RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoCallback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[] {
							audioItem.getUri()
						});
					}
				}
			} else
			{
				// A null item posts MissingTrackInfoRunnable and logs the error.
				if (handler != null)
					handler.post(new MissingTrackInfoRunnable(this));
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else
		if (id == 0)
			DialogFactory.prepareDialog(dialog);
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, returning to the screen re-syncs with the manager's stored
	 * status. EXPANDED triggers a new expansion, and SAVED reloads the file if it is under a day
	 * old; other statuses do nothing.
	 */
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio76894_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// The list state is held until onResume, which applies it once and clears it.
		listState = bundle.getParcelable("listState");
	}

	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves what onCreate and onRestoreInstanceState read back: the list state, the item whose
	 * info is being fetched, the dialog fields and scroll, the spinner and refresh flags, and the
	 * status text.
	 */
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (trackInfoItem != null)
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View view = trackInfoView.findViewById(teldedor.burundiradio.R.id.scrollview);
			if (view != null)
			{
				// The scroll is saved only while the info dialog is showing; otherwise nothing is
				// stored and onCreate reads 0.
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressPending);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService once, since bindRequested blocks repeats until onStop. It then
	 * registers each of the three receivers only if it is not already registered, and syncs the
	 * controls with the service.
	 */
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		ThemeHelper.applyNavigation(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("teldedor.burundiradio.audio.action.START", null, this, AudioService.class);
			intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 3);
			// BIND_AUTO_CREATE creates the service for the binding if it is not running.
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null)
		{
			IntentFilter audioFilter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
			audioFilter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
			audioFilter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
			audioFilter.addAction("teldedor.burundiradio.broadcast.ERROR");
			audioFilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio76894$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioFilter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio76894$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter playlistFilter = new IntentFilter("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio76894$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistFilter);
		}
		refreshPlaybackState();
		Analytics.trackScreen(this, "Radio");
	}

	/**
	 * Mirrors onStart. It saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels loadTask, unbinds and unregisters every receiver. It also drops the
	 * cached title view and seek bar so they are looked up again after the next start.
	 */
	protected void onStop()
	{
		super.onStop();
		if (playlistExpandable && !Radio76894_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || bindRequested)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}

	protected void onUserLeaveHint()
	{
	}
}
