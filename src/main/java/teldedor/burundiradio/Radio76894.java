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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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

/**
 * Lists one station's playlist with play, pause and stop controls. While started it binds to
 * AudioService and listens for broadcasts from the audio service, the ringtone service and the
 * playlist manager.
 */
public class Radio76894 extends SherlockListActivity implements View.OnClickListener
{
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

	Playlist playlist;

	private boolean playlistExpandable;

	AudioCacheService audioCacheService;

	TextView timeCurrentView;

	SeekBar seekBar;

	private ImageButton stopButton;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView trackTitleView;

	boolean unusedFlag;

	private View trackInfoView;

	AudioItem trackInfoItem;

	private final Handler handler = new Handler();

	/**
	 * serviceBound and bindRequested work together. bindRequested is set as soon as bindService is
	 * called, so a second onStart or playTrack does not bind again before the connection callback
	 * arrives. onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up only in that case.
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
	 * Added to a ListView position to get the playlist index. Context menu items carry the raw
	 * position as their id, and the offset is added back when an item is selected.
	 */
	private int listOffset;

	private boolean shareMenuEnabled;

	private Parcelable listState;

	ProgressTicker progressUpdater;

	/**
	 * Set when refresh progress is requested before the refresh menu item exists.
	 * onCreateOptionsMenu replays it, and it survives recreation through the instance state.
	 */
	private boolean progressPending;

	private boolean needRefreshAction;

	/**
	 * When true, the next updateListAdapter that sees a bound service may start track 0; the flag
	 * is cleared there either way.
	 */
	boolean pendingSelection;

	private PlayerType playerType;

	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int screenRotation;

	private static AdFactory listHelper = new AdFactory();
	boolean showingTrackInfo;
	String trackInfoDescription;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoTitle;
	String trackInfoShoutcast;
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;
	AsyncTask backgroundTask;
	String statusText;
	boolean audioReady;

	/**
	 * The connections and updaters are created once per instance, so the same ServiceConnection
	 * object is passed to both bindService and unbindService.
	 */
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
		unusedFlag = false;
		screenRotation = -1;
		progressUpdater = new ProgressTicker(new ProgressUpdateListener(this));
		positionUpdater = new PositionUpdateRunnable(this);
	}

	/**
	 * Builds the "listening to" text for an item. For example, title "Song", artist "A", no album
	 * and year "1999" give "Song (A, 1999)". When the URI is visible it follows after a space. A
	 * null item formats an empty string.
	 */
	private String describeItem(AudioItem audioitem)
	{
		String s = "";
		if (audioitem != null)
		{
			s = audioitem.getTitle();
			if (s != null && s.length() > 0)
			{
				String s1 = audioitem.getArtist();
				String s2 = audioitem.getAlbum();
				String s3 = audioitem.getYear();
				boolean flag;
				boolean flag1;
				boolean flag2;
				if (s1 != null && s1.length() > 0)
					flag = true;
				else
					flag = false;
				if (s2 != null && s2.length() > 0)
					flag1 = true;
				else
					flag1 = false;
				if (s3 != null && s3.length() > 0)
					flag2 = true;
				else
					flag2 = false;
				// The bracket appears only when at least one of artist, album or year is
				// non-empty, and ", " goes only between fields that are present.
				if (flag || flag1 || flag2)
				{
					s = (new StringBuilder(String.valueOf(s))).append(" (").toString();
					if (flag)
					{
						s = (new StringBuilder(String.valueOf(s))).append(s1).toString();
						if (flag1)
							s = (new StringBuilder(String.valueOf(s))).append(", ").append(s2).toString();
						if (flag2)
							s = (new StringBuilder(String.valueOf(s))).append(", ").append(s3).toString();
					} else
					if (flag1)
					{
						s = (new StringBuilder(String.valueOf(s))).append(s2).toString();
						if (flag2)
							s = (new StringBuilder(String.valueOf(s))).append(", ").append(s3).toString();
					} else
					if (flag2)
						s = (new StringBuilder(String.valueOf(s))).append(s3).toString();
					s = (new StringBuilder(String.valueOf(s))).append(")").toString();
				}
				if (audioitem.includesUri())
				{
					if (s.length() > 0)
						s = (new StringBuilder(String.valueOf(s))).append(" ").toString();
					s = (new StringBuilder(String.valueOf(s))).append(audioitem.getUri()).toString();
				}
			} else
			{
				// With no title the URI alone is used, whether or not isUriVisible is set; an
				// empty URI leaves the text empty.
				String s1 = audioitem.getUri();
				if (s1 != null && s1.length() > 0)
					s = audioitem.getUri();
				else
					s = "";
			}
		}
		return getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
			s
		});
	}

	/**
	 * i is a playlist index and j a sound type (1, 2 or 4, as in getRingtoneTypeName). Each
	 * refusal path shows a long toast and returns without starting the service.
	 */
	private void setAsSound(int i, int j)
	{
		// External storage must be mounted first; the same check covers all three sound types.
		if (!"mounted".equals(Environment.getExternalStorageState()))
		{
			Toast toast1 = Toast.makeText(this, getString(teldedor.burundiradio.R.string.unable_to_set_no_external_storage, new Object[] {
				getRingtoneTypeName(j)
			}), 1);
			toast1.show();
			return;
		}
		if (playlist != null)
		{
			AudioItem audioitem = null;
			if (playlist.isValidIndex(i))
				audioitem = playlist.getItem(i);
			if (audioitem != null)
			{
				if (audioitem.getType().isLiveStream())
				{
					Toast toast = Toast.makeText(this, getString(teldedor.burundiradio.R.string.unable_to_set_live_stream, new Object[] {
						getRingtoneTypeName(j)
					}), 1);
					toast.show();
				} else
				if (!isNotGsmPhone() && j == 1)
				{
					Toast toast2 = Toast.makeText(this, teldedor.burundiradio.R.string.unable_to_set_ringtone_on_wifi, 1);
					toast2.show();
				} else
				{
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", audioitem);
					intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", j);
					startService(intent);
					// Success or error comes back through the SetRingtoneService broadcasts that
					// SetRingtoneReceiver listens for.
					return;
				}
			} else
			{
				Toast toast3 = Toast.makeText(this, teldedor.burundiradio.R.string.error_could_not_get_selected_item, 1);
				toast3.show();
			}
		} else
		{
			Toast toast4 = Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, 1);
			toast4.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist no older than l milliseconds. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second one triggers
	 * expandPlaylist.
	 */
	private void loadPlaylist(long l)
	{
		Intent intent = new Intent("teldedor.burundiradio.Radio76894.PlaylistManager.action.LOAD", null, this, Radio76894_PlaylistManager.class);
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Radio76894_playlist.json");
		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
		startService(intent);
	}

	/**
	 * The adapter is created once and afterwards only has its playlist swapped, so the ListView
	 * keeps the same adapter instance.
	 */
	void updateListAdapter(ListView listview)
	{
		if (listview == null)
			return;
		if (getListAdapter() == null)
		{
			PlaylistAdapter playlistadapter = new PlaylistAdapter(this, playlist, teldedor.burundiradio.R.layout.audio_list_row_radio76894);
			setListAdapter(playlistadapter);
		} else
		{
			PlaylistAdapter playlistadapter1 = (PlaylistAdapter)getListAdapter();
			if (playlistadapter1 != null)
				playlistadapter1.setPlaylist(playlist);
		}
		// This reads the activity-private preferences that saveListPosition writes. listIndex and
		// listTop restore the exact scroll, and both default to 0.
		SharedPreferences sharedpreferences1 = getPreferences(0);
		if (sharedpreferences1 != null)
		{
			int j = sharedpreferences1.getInt("listIndex", 0);
			int k = sharedpreferences1.getInt("listTop", 0);
			getListView().setSelectionFromTop(j, k);
		}
		// Track 0 is started only if the service is idle, or active on a different playlist. The
		// pending flag is cleared even when nothing starts.
		if (pendingSelection && playlist != null && audioService != null)
		{
			boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() || audioService.isActive() && !same)
				playTrack(0);

			pendingSelection = false;
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * the same object, and stores the enum name under PLAYLIST_MODE. A null or empty message means
	 * no toast, which is how the menu items stay silent.
	 */
	private void setShuffleMode(ShuffleMode playlistmode, String s)
	{
		if (playlist != null)
			playlist.setShuffleMode(playlistmode);

		Playlist audiopl = null;
		if (audioService != null)
			audiopl = audioService.getPlaylist();

		if (audiopl != null)
			audiopl.setShuffleMode(playlistmode);

		SharedPreferences sharedpreferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", 0);
		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistmode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0)
			showToast(s);
	}

	/**
	 * Same pattern as setShuffleMode, stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(RepeatMode repeatmode, String s)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatmode);

		if (playlist != null)
			playlist.setRepeatMode(repeatmode);

		SharedPreferences sharedpreferences = getSharedPreferences("teldedor.burundiradio.AudioActivity", 0);
		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0)
			showToast(s);
	}

	/**
	 * Reuses a single Toast, so a new message replaces the visible one instead of queuing behind
	 * it. Null or empty text is ignored.
	 */
	private void showToast(String s)
	{
		if (s != null && s.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", 0);
			if (toast != null)
			{
				toast.setText(s);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown only when flag is true and this activity's playlist is the one the service
	 * plays; otherwise play is shown. 8 is GONE and 0 is VISIBLE. The buttons are looked up on
	 * first use and cached.
	 */
	void updatePlayPauseButtons(boolean flag)
	{
		boolean flag1;
		if (flag && isPlayingPlaylist())
			flag1 = true;
		else
			flag1 = false;
		if (playButton == null)
			playButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.play);
		if (playButton != null)
			if (flag1)
				playButton.setVisibility(8);
			else
				playButton.setVisibility(0);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(teldedor.burundiradio.R.id.pause);
		if (pauseButton != null)
			if (flag1)
				pauseButton.setVisibility(0);
			else
				pauseButton.setVisibility(8);
	}

	/**
	 * A fixed feature switch; the receivers call it and ignore the result.
	 */
	static boolean isSeekBarEnabled()
	{
		return false;
	}

	// True when the cache service holds a local copy of the given URI
	boolean isCached(String s)
	{
		return audioCacheService != null && s != null && s.length() > 0 && new File(audioCacheService.getLocalPath(s)).exists();
	}

	/**
	 * The list adapter must already be set, because the item is read through getListAdapter()
	 * before anything else. Nothing is started when the item or the service is null, but the
	 * playlist index is still moved.
	 */
	void playTrack(int i)
	{
		if (playlist != null)
			playlist.setCurrentIndex(i);

		if ((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.setPlayerType(3);
			audioService.setContinuous(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", i);
			startService(intent);
			// Nulling the cached title view makes refreshPlaybackState write the service's
			// now-playing text again.
			trackTitleView = null;
			// If not bound yet, this binds with the play intent; bindRequested stops onStart from
			// binding a second time.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, 1);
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
				// When the service holds a different Playlist object that matches newPlaylist, the
				// current track is carried over. First the service's own index is used if it still
				// points at the current item; otherwise the item is looked up by identity, then by
				// URI.
				if (!current.matches(playlist))
				{
					// If the service is on an unrelated playlist, this returns early and leaves
					// the service's playlist untouched.
					if (!current.isSamePlaylist(newPlaylist))
						return;
					int j = current.getCurrentIndex();
					if (j == -1 || !AudioItem.isSame(current.getItem(j), audioService.getCurrentItem()))
					{
						AudioItem audioitem = audioService.getCurrentItem();
						if (audioitem != null)
						{
							j = newPlaylist.indexOf(audioitem);
							if (j == -1)
								j = newPlaylist.indexOfUri(audioitem.getUri());
						} else
						{
							j = -1;
						}
					}
					// An index that is not found (-1) is not applied, so newPlaylist keeps its own
					// current index.
					if (newPlaylist.isValidIndex(j))
						newPlaylist.setCurrentIndex(j);
				}
				// The playback state is copied whenever the service already had a playlist,
				// matching or not.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(3);
		}
	}

	/**
	 * The view is looked up on first use; onStop does not reset this cache.
	 */
	void setElapsedTime(String s)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(teldedor.burundiradio.R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(s);
	}

	static boolean isTimeEnabled()
	{
		return true;
	}

	/**
	 * Maps the sound type codes used with SetRingtoneService to display names: 1 ringtone, 2
	 * notification, 4 alarm. Any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int i)
	{
		String s = "";
		switch(i)
		{
		case 1:
			s = getString(teldedor.burundiradio.R.string.ringtone);
			break;

		case 2:
			s = getString(teldedor.burundiradio.R.string.notification_sound);
			break;

		case 4:
			s = getString(teldedor.burundiradio.R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(i).toString());
		}
		return s;
	}

	/**
	 * statusText is kept so the title can be restored from the instance state after recreation.
	 */
	void setTrackTitle(String s)
	{
		statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(teldedor.burundiradio.R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	static boolean isNowPlayingEnabled()
	{
		return true;
	}

	static boolean isCacheEnabled()
	{
		return false;
	}

	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	/**
	 * Builds the playlist descriptor and publishes it through the manager's static slot before
	 * starting the service; the EXPAND request carries only resource ids and the file name. The
	 * result comes back as PLAYLIST_EXPANDED, and the refresh spinner stays until then.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("teldedor.burundiradio.Radio76894.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio76894_PlaylistManager.class);
		Playlist playlist1 = (new PlaylistBuilder(this)).setName("Radio76894/radio_playlist_400697_215647_76894").setExpandMode(PlaylistExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (playlist1 != null)
		{
			Radio76894_PlaylistManager.setCurrentPlaylist(playlist1);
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
			Toast toast1 = Toast.makeText(this, teldedor.burundiradio.R.string.unable_to_expand_playlist, 1);
			toast1.show();
			updateListAdapter(getListView());
		}
	}

	final ShuffleMode getPlaylistMode()
	{
		ShuffleMode shufflemode = ShuffleMode.valueOf(getSharedPreferences("teldedor.burundiradio.AudioActivity", 0).getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		if (shufflemode == null)
			if (playlist != null)
				shufflemode = playlist.getShuffleMode();
			else
			if (audioService != null)
				shufflemode = audioService.getShuffleMode();
			else
				shufflemode = ShuffleMode.SEQUENTIAL;
		return shufflemode;
	}

	/**
	 * Stores the first visible position and the pixel offset of its top so setSelectionFromTop can
	 * restore the exact scroll. The offset is 0 when the list has no children.
	 */
	private void saveListPosition()
	{
		int i = getListView().getFirstVisiblePosition();
		int j = 0;
		View view = getListView().getChildAt(0);
		if (view == null)
			j = 0;
		else
			j = view.getTop();
		SharedPreferences sharedpreferences = getPreferences(0);
		if (sharedpreferences != null)
		{
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", i);
				editor.putInt("listTop", j);
				// The player state and current track are written only when a playlist exists.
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
	 * True only while bound and while the service's playlist matches this one. The receivers
	 * ignore playback broadcasts otherwise.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking that pauseProgress started and makes the elapsed time visible again.
	 */
	void showElapsedTime()
	{
		if (progressUpdater != null && timeCurrentView != null)
		{
			progressUpdater.stop();
			timeCurrentView.setVisibility(0);
		}
	}

	/**
	 * True when TelephonyManager is unavailable or the phone type is anything other than 0
	 * (TelephonyManager.PHONE_TYPE_NONE).
	 */
	private boolean isNotGsmPhone()
	{
		TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
		boolean flag;
		if (telephonymanager == null || telephonymanager.getPhoneType() != 0)
			flag = true;
		else
			flag = false;
		return flag;
	}

	/**
	 * Share text is chosen in priority order. First comes the service's now-playing text, unless
	 * it is the no_track placeholder, plus the URI when visible. Next comes the playlist's current
	 * item. Last comes the station name.
	 */
	private Intent buildShareIntent()
	{
		String s = "";
		if (audioService != null && audioService.isActive())
		{
			String s2 = audioService.getNowPlayingText();
			if (s2 != null && s2.length() > 0 && !s2.equals(getString(teldedor.burundiradio.R.string.no_track)))
				s = getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
					s2
				});
			AudioItem audioitem = audioService.getCurrentItem();
			if (audioitem != null && audioitem.includesUri())
			{
				if (s.length() > 0)
					s = (new StringBuilder(String.valueOf(s))).append(" ").toString();
				s = (new StringBuilder(String.valueOf(s))).append(audioitem.getUri()).toString();
			}
		} else
		if (playlist != null && playlist.getCurrentIndex() != -1)
			s = describeItem(playlist.getCurrentItem());
		if (s.length() == 0)
			s = getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
				ThemeHelper.getAppName(this, themeId)
			});
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", s);
		return intent;
	}

	/**
	 * Without the menu item the request is remembered in progressPending, and onCreateOptionsMenu
	 * applies it.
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
		progressPending = false;
	}

	/**
	 * Does nothing unless this activity's playlist is the one the service plays.
	 */
	final void refreshPlaybackState()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.isActive())
			{
				// The title is written only when the cached view reference was cleared, as
				// playTrack and onStop do.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int i = audioService.getPosition();
				// A position of -1 is shown as "0:00".
				if (i != -1)
					setElapsedTime(TimeFormat.format(i));
				else
					setElapsedTime("0:00");
				// While playing, the position updater runs again after 1000 ms.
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
	 * The playlist is published to the manager's static slot before the SAVE request starts,
	 * because the intent carries only the file name.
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
		if (progressUpdater != null)
			progressUpdater.start();
	}

	protected void onActivityResult(int i, int j, Intent intent)
	{
		super.onActivityResult(i, j, intent);
	}

	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop go to the service only while it is bound. Play restarts at the
	 * playlist's current index, or at 0 without a playlist.
	 */
	public void onClick(View view)
	{
		if (view == null)
			return;
		int i = view.getId();
		if (i == teldedor.burundiradio.R.id.play)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(3);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				int i1 = 0;
				if (playlist != null)
					i1 = playlist.getCurrentIndex();
				intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", i1);
				intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.trackEvent("Radio", "Play", "Radio76894");
			}
		} else
		if (i == teldedor.burundiradio.R.id.pause)
		{
			if (audioService != null)
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		} else
		if (i == teldedor.burundiradio.R.id.stop)
		{
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		} else
		if (i == teldedor.burundiradio.R.id.prev)
		{
			// If the service is not playing this playlist, prev only moves the local selection and
			// redraws the list; nothing is played.
			if (isPlayingPlaylist())
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			else
			if (playlist != null)
			{
				playlist.moveToPrevious();
				BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
				if (baseadapter != null)
					baseadapter.notifyDataSetChanged();
			} else
			{
				Toast toast1 = Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, 1);
				toast1.show();
			}
		} else
		if (i == teldedor.burundiradio.R.id.next)
		{
			// Same as prev: the local selection moves forward, with the skip counted as manual.
			if (isPlayingPlaylist())
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			else
			if (playlist != null)
			{
				playlist.moveToNext(SkipReason.MANUAL);
				BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
				if (baseadapter1 != null)
					baseadapter1.notifyDataSetChanged();
			} else
			{
				Toast toast = Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, 1);
				toast.show();
			}
		} else
		if (i == teldedor.burundiradio.R.id.indicator_shuffle_box)
		{
			ShuffleMode shufflemode = getPlaylistMode();
			if (shufflemode == ShuffleMode.SEQUENTIAL)
				setShuffleMode(ShuffleMode.SHUFFLE, getString(teldedor.burundiradio.R.string.audio_shuffle_is_on));
			else
				setShuffleMode(ShuffleMode.SEQUENTIAL, getString(teldedor.burundiradio.R.string.audio_shuffle_is_off));
		} else
		if (i == teldedor.burundiradio.R.id.indicator_repeat_box)
		{
			RepeatMode repeatmode = (playlist != null) ? playlist.getRepeatMode() : (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
			switch(repeatmode)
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
	 * The item id is the raw list position, and -1 goes to super. Group ids are: 1, 2 and 3 set
	 * the ringtone, notification or alarm sound (types 1, 2, 4); 4 shares; 6 shows track info; 11
	 * and 12 download; 13 cancels a download; 14 and 15 play; 16 pauses; 17 stops; 18 resets; 19
	 * deletes the cached file.
	 */
	public boolean onContextItemSelected(android.view.MenuItem menuitem)
	{
		boolean temp;
		int i = menuitem.getItemId();
		if (i == -1)
		{
			temp = super.onContextItemSelected(menuitem);
		} else
		{
			i += listOffset;
			switch(menuitem.getGroupId())
			{
			// The enable flags are checked again here as well as when the menu is built.
			case 1:
				if (ringtoneEnabled)
					setAsSound(i, 1);
				break;

			case 2:
				if (notificationEnabled)
					setAsSound(i, 2);
				break;

			case 3:
				if (alarmEnabled)
					setAsSound(i, 4);
				break;

			case 4:
				if (shareEnabled)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem audioitem = playlist.getItem(i);
						if (audioitem != null)
						{
							String s = describeItem(audioitem);
							if (s.length() == 0)
								s = getString(teldedor.burundiradio.R.string.listening_to, new Object[] {
									ThemeHelper.getAppName(this, themeId)
								});
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", s);
						} else
						{
							Toast toast1 = Toast.makeText(this, teldedor.burundiradio.R.string.error_could_not_get_selected_item, 1);
							toast1.show();
						}
					} else
					{
						Toast toast2 = Toast.makeText(this, teldedor.burundiradio.R.string.error_no_playlist, 1);
						toast2.show();
					}
					if (intent != null)
						startActivity(intent);
				}
				break;

			case 6:
				if (playlist != null)
				{
					AudioItem audioitem1 = playlist.getItem(i);
					if (audioitem1 != null)
					{
						audioitem1.getType().isLiveStream();
						trackInfoItem = audioitem1;
						// Dialog 3 is the progress dialog; onPrepareDialog(3) starts the info
						// fetch for trackInfoItem.
						showDialog(3);
					}
				}
				break;

			case 11:
				if (playlist != null)
				{
					AudioItem audioitem5 = playlist.getItem(i);
					if (audioitem5 != null && audioitem5.isDownloadable() && !audioitem5.getType().isLiveStream())
					{
						// Without a bound cache service, the DOWNLOAD intent starts it instead.
						// AUTOPLAY is true in this group and false in group 12.
						if (audioCacheService != null)
							audioCacheService.download(audioitem5.getUri(), false, true);
						else
						{
							Intent intent3 = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent3.putExtra("teldedor.burundiradio.extra.FROM_URI", audioitem5.getUri());
							intent3.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
							startService(intent3);
						}
						Analytics.trackEvent("Radio", "Play", "Radio76894");
					}
				}
				break;

			case 12:
				if (playlist != null)
				{
					AudioItem audioitem2 = playlist.getItem(i);
					if (audioitem2 != null && audioitem2.isDownloadable() && !audioitem2.getType().isLiveStream())
						if (audioCacheService != null)
							audioCacheService.download(audioitem2.getUri(), false, false);
						else
						{
							Intent intent1 = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent1.putExtra("teldedor.burundiradio.extra.FROM_URI", audioitem2.getUri());
							intent1.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
							startService(intent1);
						}
				}
				break;

			case 13:
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioitem3 = playlist.getItem(i);
					if (audioitem3 != null)
						audioCacheService.cancelDownload(audioitem3.getUri());
				}
				break;

			case 14:
				playTrack(i);
				Analytics.trackEvent("Radio", "Play", "Radio76894");
				break;

			case 15:
				playTrack(i);
				Analytics.trackEvent("Radio", "Play", "Radio76894");
				break;

			// Pause and stop apply only when the selected row is the service's current track in
			// this playlist.
			case 16:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
				{
					audioService.setPlayerType(3);
					audioService.setContinuous(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
				{
					audioService.setPlayerType(3);
					audioService.setContinuous(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			// Resets the stored cache size for the row's URI to 0. For the current track it also
			// seeks to 0. The list is redrawn only if one of these happened.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean flag2;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
					{
						audioService.setPlayerType(3);
						audioService.setContinuous(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setSize(playlist.getItemUri(i), 0);
						flag2 = true;
					} else
					if (audioCacheService != null)
					{
						audioCacheService.setSize(playlist.getItemUri(i), 0);
						flag2 = true;
					} else
					{
						flag2 = false;
					}
					if (flag2)
					{
						BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
						if (baseadapter != null)
							baseadapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:
				if (playlist != null)
				{
					AudioItem audioitem4 = playlist.getItem(i);
					if (audioitem4 != null)
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(audioitem4.getUri());
						else
						{
							Intent intent2 = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent2.putExtra("teldedor.burundiradio.extra.FROM_URI", audioitem4.getUri());
							startService(intent2);
						}
				}
				break;

			default:
				return super.onContextItemSelected(menuitem);
			}
			temp = true;
		}
		return temp;
	}

	/**
	 * The controls ViewStub must be inflated before the play, pause and stop buttons are looked
	 * up, because they live in radio_controls.
	 */
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(teldedor.burundiradio.R.layout.audio_list);
		ViewStub viewstub = (ViewStub)findViewById(teldedor.burundiradio.R.id.music_controls);
		if (viewstub != null)
		{
			viewstub.setLayoutResource(teldedor.burundiradio.R.layout.radio_controls);
			viewstub.setInflatedId(-1);
			View view = viewstub.inflate();
			if (view == null)
			{
				viewstub.setVisibility(8);
			} else
			{
				TextView textview = (TextView)view.findViewById(teldedor.burundiradio.R.id.track_title);
				if (textview != null)
					try
					{
						// An unparsable colour leaves the default text colour.
						textview.setTextColor(ColorParser.parseColor("#575757"));
					}
					catch (IllegalArgumentException illegalargumentexception) { }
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
			themeId = ThemeHelper.getSelectedIndex((Context)this);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null)
		{
			ThemeHelper.setup(actionbar, false, listHelper.createFor(this, "list"));
			ThemeHelper.applyTheme(this, actionbar, themeId);
		}
		ListView listview = getListView();
		registerForContextMenu(listview);
		backgroundImage = (ImageView)findViewById(teldedor.burundiradio.R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(), teldedor.burundiradio.R.drawable.radio76894_background_image);
		boolean flag = false;
		if (bundle != null)
		{
			// flag is true while a track-info dialog was showing or its fetch was in progress.
			flag = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
				flag = true;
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
		pendingSelection = false;
		// If the playlist manager is already running, no new load starts; its result still arrives
		// by broadcast, and only the spinner is restored.
		boolean flag1 = Radio76894_PlaylistManager.isLoadingOrExpanding(this);
		if (!flag1)
		{
			playlistExpandable = Playlist.isExpandable(this, teldedor.burundiradio.R.array.Radio76894_track_types, teldedor.burundiradio.R.array.Radio76894_track_files);
			// A non-expandable playlist is built directly from the resource arrays and shown at
			// once.
			if (!playlistExpandable)
			{
				playlist = (new PlaylistBuilder(this)).setName("Radio76894/radio_playlist_400697_215647_76894").setTracks(this, teldedor.burundiradio.R.array.Radio76894_track_files, teldedor.burundiradio.R.array.Radio76894_track_titles, teldedor.burundiradio.R.array.Radio76894_track_descriptions, teldedor.burundiradio.R.array.Radio76894_track_types).setExpandMode(PlaylistExpandMode.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listview);
			} else
			{
				needRefreshAction = true;
				long l = 0L;
				// A saved playlist is accepted if it is under 86400000 ms (24 h) old. The maximum
				// age is 0 while a track-info dialog is being restored.
				if (!showingTrackInfo && !flag)
					l = 86400000L;
				loadPlaylist(l);
			}
		} else
		{
			if (bundle == null)
			{
				playlistExpandable = Playlist.isExpandable(this, teldedor.burundiradio.R.array.Radio76894_track_types, teldedor.burundiradio.R.array.Radio76894_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio76894_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control playback volume here.
		setVolumeControlStream(3);
		ActivityHooks.onCreate(this);
		ActivityTheme.apply(this);
		WindowManager windowmanager = (WindowManager)getSystemService("window");
		Display display = windowmanager.getDefaultDisplay();
		if (display != null)
			screenRotation = display.getRotation();
	}

	/**
	 * Menu item ids are the raw list position; the selection handler adds listOffset back. Entries
	 * are added only for a valid index.
	 */
	public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
	{
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
		int i = adaptercontextmenuinfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(i))
		{
			AudioItem audioitem = playlist.getItem(i);
			if (audioitem != null)
			{
				contextmenu.setHeaderTitle(audioitem.getTitle());
				contextmenu.add(6, adaptercontextmenuinfo.position, 0, teldedor.burundiradio.R.string.audio_context_menu_track_info);
			} else
			{
				contextmenu.setHeaderTitle(teldedor.burundiradio.R.string.audio_context_menu_title);
			}
			// The ringtone entry uses the same phone-type check that setAsSound enforces.
			if (ringtoneEnabled && isNotGsmPhone())
				contextmenu.add(1, adaptercontextmenuinfo.position, 0, teldedor.burundiradio.R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				contextmenu.add(2, adaptercontextmenuinfo.position, 0, teldedor.burundiradio.R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				contextmenu.add(3, adaptercontextmenuinfo.position, 0, teldedor.burundiradio.R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				contextmenu.add(4, adaptercontextmenuinfo.position, 0, teldedor.burundiradio.R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog 0 comes from DialogFactory, 2 is the track-info view and 3 the progress dialog.
	 * trackInfoView is kept for onPrepareDialog and onSaveInstanceState.
	 */
	protected Dialog onCreateDialog(int i)
	{
		Dialog dialog = null;
		switch(i)
		{
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(teldedor.burundiradio.R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(teldedor.burundiradio.R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio76894$TrackInfoOkListener(this)).setOnCancelListener(new Radio76894$TrackInfoCancelListener(this)).create();
			break;

		case 3:
			ProgressDialog progressdialog = new ProgressDialog(this);
			dialog = progressdialog;
			progressdialog.setMessage(getString(teldedor.burundiradio.R.string.getting_track_info));
			progressdialog.setIndeterminate(true);
			progressdialog.setOnCancelListener(new Radio76894$TrackInfoProgressCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(i);
			break;
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(teldedor.burundiradio.R.menu.radio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem menuitem1 = menu.findItem(teldedor.burundiradio.R.id.share);
			if (menuitem1 != null)
			{
				ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem1.getActionProvider();
				if (shareactionprovider != null)
				{
					shareactionprovider.setShareHistoryFileName("share_history.xml");
					shareactionprovider.setShareIntent(buildShareIntent());
				}
			}
		} else
		{
			menu.removeItem(teldedor.burundiradio.R.id.share);
		}
		ThemeHelper.inflateMenu(menuinflater, menu);
		// refreshMenuItem is captured only when a refresh action is needed; a pending progress
		// request is applied now that the item exists.
		if (needRefreshAction)
		{
			MenuItem menuitem = menu.findItem(teldedor.burundiradio.R.id.refresh);
			refreshMenuItem = menuitem;
			if (progressPending)
				showRefreshProgress();
		} else
		{
			refreshMenuItem = null;
			menu.removeItem(teldedor.burundiradio.R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancelling the info task keeps its callback from acting on a destroyed activity. The
	 * background drawables are released here, while unbinding happens in onStop.
	 */
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioservice = audioService;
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

	protected void onListItemClick(ListView listview, View view, int i, long l)
	{
		int j = i + listOffset;
		// Positions that become negative after the offset do not start playback, but still reach
		// super.
		if (j >= 0)
		{
			playTrack(j);
			Analytics.trackEvent("Radio", "Play", "Radio76894");
		}
		super.onListItemClick(listview, view, i, l);
	}

	public boolean onOptionsItemSelected(MenuItem menuitem)
	{
		// A result of 0 lets ThemeHelper and then super handle the item; the shuffle entries
		// always fall through this way.
		int temp;
		switch(menuitem.getItemId())
		{
		case teldedor.burundiradio.R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			temp = 1;
			break;

		case teldedor.burundiradio.R.id.refresh:
			// The list position is saved first so updateListAdapter can restore it after the
			// expansion.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio76894");
			Analytics.logEvent("Radio", "Refresh", null);
			temp = 1;
			break;

		case teldedor.burundiradio.R.id.share:
			startActivity(buildShareIntent());
			temp = 1;
			break;

		case teldedor.burundiradio.R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			temp = 0;
			break;

		case teldedor.burundiradio.R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			temp = 0;
			break;

		case teldedor.burundiradio.R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				temp = 1;
			} else
			{
				temp = 0;
			}
			break;

		case teldedor.burundiradio.R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				temp = 1;
			} else
			{
				temp = 0;
			}
			break;

		case teldedor.burundiradio.R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				temp = 1;
			} else
			{
				temp = 0;
			}
			break;

		case teldedor.burundiradio.R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService audioservice = audioService;
				if (audioservice != null && playlist.isSamePlaylist(audioservice.getPlaylist()) && playlist.getCurrentIndex() != -1)
				{
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					temp = 1;
					break;
				}
			}
			Toast.makeText(this, teldedor.burundiradio.R.string.no_current_track, 1).show();
			temp = 1;
			break;

		default:
			temp = 0;
			break;
		}
		return temp != 0 || ThemeHelper.handleItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
	}

	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause so updateListAdapter can restore it later.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Dialog 2 fills the info fields. Each empty value hides its heading, line and text, and a
	 * later non-empty value shows them again.
	 */
	protected void onPrepareDialog(int i, Dialog dialog)
	{
		super.onPrepareDialog(i, dialog);
		if (i == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textview = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.title_text);
				if (textview != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textview.setText(trackInfoTitle);
					else
						textview.setText(getString(teldedor.burundiradio.R.string.track_has_no_title));
				View view = trackInfoView.findViewById(teldedor.burundiradio.R.id.artist_heading);
				View view1 = trackInfoView.findViewById(teldedor.burundiradio.R.id.artist_line);
				TextView textview1 = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (view != null)
						view.setVisibility(0);
					if (view1 != null)
						view1.setVisibility(0);
					if (textview1 != null)
					{
						textview1.setText(trackInfoArtist);
						textview1.setVisibility(0);
					}
				} else
				{
					if (view != null)
						view.setVisibility(8);
					if (view1 != null)
						view1.setVisibility(8);
					if (textview1 != null)
						textview1.setVisibility(8);
				}
				View view2 = trackInfoView.findViewById(teldedor.burundiradio.R.id.album_heading);
				View view3 = trackInfoView.findViewById(teldedor.burundiradio.R.id.album_line);
				TextView textview2 = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (view2 != null)
						view2.setVisibility(0);
					if (view3 != null)
						view3.setVisibility(0);
					if (textview2 != null)
					{
						textview2.setText(trackInfoAlbum);
						textview2.setVisibility(0);
					}
				} else
				{
					if (view2 != null)
						view2.setVisibility(8);
					if (view3 != null)
						view3.setVisibility(8);
					if (textview2 != null)
						textview2.setVisibility(8);
				}
				View view4 = trackInfoView.findViewById(teldedor.burundiradio.R.id.year_heading);
				View view5 = trackInfoView.findViewById(teldedor.burundiradio.R.id.year_line);
				TextView textview3 = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (view4 != null)
						view4.setVisibility(0);
					if (view5 != null)
						view5.setVisibility(0);
					if (textview3 != null)
					{
						textview3.setText(trackInfoYear);
						textview3.setVisibility(0);
					}
				} else
				{
					if (view4 != null)
						view4.setVisibility(8);
					if (view5 != null)
						view5.setVisibility(8);
					if (textview3 != null)
						textview3.setVisibility(8);
				}
				View view6 = trackInfoView.findViewById(teldedor.burundiradio.R.id.shoutcast_heading);
				View view7 = trackInfoView.findViewById(teldedor.burundiradio.R.id.shoutcast_line);
				TextView textview4 = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (view6 != null)
						view6.setVisibility(0);
					if (view7 != null)
						view7.setVisibility(0);
					if (textview4 != null)
					{
						textview4.setText(trackInfoShoutcast);
						textview4.setVisibility(0);
					}
				} else
				{
					if (view6 != null)
						view6.setVisibility(8);
					if (view7 != null)
						view7.setVisibility(8);
					if (textview4 != null)
						textview4.setVisibility(8);
				}
				View view8 = trackInfoView.findViewById(teldedor.burundiradio.R.id.description_heading);
				View view9 = trackInfoView.findViewById(teldedor.burundiradio.R.id.description_line);
				TextView textview5 = (TextView)trackInfoView.findViewById(teldedor.burundiradio.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (view8 != null)
						view8.setVisibility(0);
					if (view9 != null)
						view9.setVisibility(0);
					if (textview5 != null)
					{
						textview5.setText(trackInfoDescription);
						textview5.setVisibility(0);
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(teldedor.burundiradio.R.id.scrollview);
						// The scroll is posted so it runs after the dialog has been laid out.
						if (scrollview != null)
							scrollview.post(new Radio76894$TrackInfoScrollRunnable(this, scrollview));
					}
				} else
				{
					if (view8 != null)
						view8.setVisibility(8);
					if (view9 != null)
						view9.setVisibility(8);
					if (textview5 != null)
						textview5.setVisibility(8);
				}
			}
		} else
		if (i == 3)
		{
			AudioItem audioitem = trackInfoItem;
			if (audioitem != null)
			{
				// Live streams use the stream loader, assets read metadata from an opened asset
				// descriptor, and everything else is fetched by URI.
				if (audioitem.getType().isLiveStream())
				{
					trackInfoItem = audioitem;
					StreamInfoCallback streaminfocallback = new StreamInfoCallback(this, audioitem);
					RemoteTrackInfoLoader remotetrackinfoloader = new RemoteTrackInfoLoader(streaminfocallback);
					trackInfoTask = remotetrackinfoloader;
					remotetrackinfoloader.execute(new String[] {
						audioitem.getUri()
					});
				} else
				{
					trackInfoItem = audioitem;
					Radio76894$TrackInfoCallback trackinfocallback = new Radio76894$TrackInfoCallback(this, audioitem);
					if (audioitem.isAsset())
					{
						MetadataLoader metadataloader = new MetadataLoader(trackinfocallback);
						trackInfoTask = metadataloader;
						try
						{
							String s = audioitem.getUri();
							String s1 = playlist != null ? playlist.getFolder() : null;
							// The folder prefix is added only when non-empty; for example, folder
							// "a" and URI "b.mp3" give "a/b.mp3".
							if (s1 != null && !"".equals(s1))
								s = (new StringBuilder(String.valueOf(s1))).append("/").append(s).toString();
							metadataloader.execute(new AssetFileDescriptor[] {
								getAssets().openFd(s)
							});
						}
						catch (IOException ioexception)
						{
							ioexception.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new Radio76894$TrackInfoErrorRunnable(this, audioitem));
						}
					} else
					{
						RemoteInfoTask remoteinfotask = new RemoteInfoTask(trackinfocallback);
						trackInfoTask = remoteinfotask;
						remoteinfotask.execute(new String[] {
							audioitem.getUri()
						});
					}
				}
			} else
			{
				// Opening dialog 3 with no item posts the missing-info notice and logs an event.
				if (handler != null)
					handler.post(new MissingTrackInfoRunnable(this));
				Analytics.logEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else
		if (i == 0)
			DialogFactory.prepareDialog(dialog);
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: stored status EXPANDED expands again, SAVED reloads a copy
	 * under 24 h old, and any other status does nothing.
	 */
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus playliststatus = Radio76894_PlaylistManager.getStoredStatus(this);
			if (playliststatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else
			if (playliststatus == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		// The restored list state is applied in onResume, after onCreate has set the adapter.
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
	 * The keys must match those read in onCreate and onRestoreInstanceState. The dialog scroll
	 * offset is captured only while the track-info dialog is showing.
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

	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		ThemeHelper.applyNavigation(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only if neither bound nor already requested; the flags are reset in onStop.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("teldedor.burundiradio.audio.action.START", null, this, AudioService.class);
			intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, 1);
		}
		// Each receiver is registered at most once per start and unregistered and nulled in
		// onStop.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentfilter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
			intentfilter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
			intentfilter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
			intentfilter.addAction("teldedor.burundiradio.broadcast.ERROR");
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio76894$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentfilter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter intentfilter1 = new IntentFilter("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
			intentfilter1.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio76894$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentfilter1);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentfilter2 = new IntentFilter("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2.addAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio76894$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentfilter2);
		}
		// Run after registering, so the UI reflects a track that was already playing.
		refreshPlaybackState();
		Analytics.trackScreen(this, "Radio");
	}

	protected void onStop()
	{
		super.onStop();
		// An expandable playlist that the manager has not saved is written out before the activity
		// stops.
		if (playlistExpandable && !Radio76894_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		// Clearing both flags lets the next onStart bind again.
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
		// Clearing the cached views makes the next refresh look them up and rewrite the title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}

	protected void onUserLeaveHint()
	{
		AudioService audioservice = audioService;
	}
}
