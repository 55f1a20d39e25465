/*
 * Shows one podcast's episode list and drives playback, downloads, ringtones and sharing from it.
 * onCreate either asks Podcast10015_PlaylistManager to load a saved, expandable playlist or builds
 * a fixed one from resource arrays, and the manager's broadcasts later replace playlist and
 * refresh the list. onStart binds the audio and cache services and registers four receivers, and
 * onStop saves, unbinds and unregisters, so the service fields may be null at any time and most
 * methods check them. Playback commands reach AudioService as started-service intents carrying
 * player type 2 and a playlist index, which is a list position plus listOffset.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Podcast10015 extends SherlockListActivity
	implements android.view.View.OnClickListener {

	
	/**
	 * Gates the download and download-and-play context-menu entries; being static, it is shared by
	 * every instance of this activity.
	 */
	private static boolean downloadEnabled = false;
	/**
	 * Shared by all instances; onCreate asks it for the list-screen ad that is handed to the
	 * action bar setup.
	 */
	private static AdFactory adFactory = new AdFactory();
	/**
	 * -1 means no theme chosen yet; onCreate replaces it with ThemeHelper's selected index, which
	 * later feeds navigation and the app name in share text.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType streamType = PlayerType.STREAM;

	/**
	 * The list the adapter shows. The playlist manager's loaded and expanded broadcasts replace it
	 * whole, and it stays null until a playlist is loaded or built.
	 */
	Playlist playlist;
	
	/**
	 * Reused by setRepeatMode so that repeated taps replace the text of one toast instead of
	 * queueing new ones.
	 */
	private Toast toast = null;
	
	//Service fields
	AudioService audioService;
	/**
	 * True once the audio service connection is up; with audioBinding it stops startAudioService
	 * and playTrack from binding twice, and onStop unbinds when either is set.
	 */
	boolean audioBound = false;
	/**
	 * True from the bindService call until onStop, so a bind still in progress is not requested
	 * again.
	 */
	private boolean audioBinding = false;

	AudioCacheService audioCacheService;
	/**
	 * Cache-service counterpart of audioBound, checked by onStart and cleared by onStop.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	
	//Ringtone fields
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	
	//General options menu fields
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action-provider item from the options
	 * menu.
	 */
	private boolean shareMenuEnabled = false;
			
	//Receiving broadcasts from services
	private Podcast10015$AudioServiceReceiver audioReceiver;
	private Podcast10015$AudioCacheServiceReceiver audioCacheReceiver;
	private Podcast10015$SetRingtoneReceiver ringtoneReceiver;
	private Podcast10015$PlaylistManagerReceiver playlistReceiver;

	/**
	 * File the manager loads from and saves to; passed with every load, expand and save request.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast10015_playlist.json";
    /**
     * Name given to every playlist this activity builds.
     */
    private static final String PLAYLIST_ID = "Podcast10015/podcast_playlist_400697_215647_10015";

	//Offset between list positions and playlist indices
	private int listOffset;

	//Posts track info callbacks to the UI thread
	private final Handler handler = new Handler();
	
	//Indicators
	SeekBar seekBar;
	/**
	 * Found lazily by the audio receiver on the first position update.
	 */
	TextView timeCurrentView;
	/**
	 * Found lazily by setStatusText; playTrack and onStop clear it so the next status update looks
	 * the view up again.
	 */
	private TextView trackTitleView;
    /**
     * Released in onDestroy by clearing its drawables.
     */
    private ImageView backgroundImage;
	
	//For cache checking
	CacheCheckTask cacheCheckTask;

	//For dialogs
	private String statusText;
	AudioItem trackInfoItem;				//We need a reference to this for the track info dialog
	/**
	 * The running track-info loader, kept so onDestroy can cancel it; set by onPrepareDialog for
	 * dialog 3.
	 */
	TrackInfoTask pendingTask;    
	//Track info dialog fields
	private View trackInfoView;

	/**
	 * These track-info strings survive recreation through onSaveInstanceState and onCreate, and
	 * onPrepareDialog puts them into dialog 2.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Only while true does onPrepareDialog fill dialog 2; it also makes onCreate load the playlist
	 * with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track-info dialog, saved only while that dialog is shown.
	 */
	int trackInfoScrollY;
	
	/**
	 * Display rotation read at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
	//State saving fields
	private Parcelable listState;
	/**
	 * When true, the next updateListView with a playlist and service may start track 0, then
	 * clears it so this happens once.
	 */
	boolean needsRestore;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	
	//Spinner fields
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it and onSaveInstanceState keeps it.
	 */
	private boolean refreshSpinning;
	private boolean needRefreshAction; //Whether we need the menu item
	/**
	 * Whether the track resources describe an expandable playlist; chooses manager loading over
	 * building from resources, and gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	boolean unusedFlag = false;
	
	//CoverArtTask references	
	CoverArtTask itemSource;
	
	//Listeners and receivers
	private ServiceConnection audioConnection = new Podcast10015$AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new Podcast10015$AudioCacheServiceConnection(this);
	private ProgressTicker progressTicker = new ProgressTicker(new Podcast10015$BlinkTask(this));
    
	Runnable updateRunnable = new UpdateRunnable(this);

	/**
	 * Builds the "listening to" text: the title, then in brackets the non-empty album, artist and
	 * formatted date joined by commas, then a space and the URI. For example title "Show", no
	 * album, artist "Host" and no date gives "Show (Host) " plus the URI. Without a title only the
	 * URI is used, and a null item yields the listening_to string around empty text.
	 */
	private String describeItem(AudioItem item) {
		String text = "";
		if (item != null) {
			String trackName = item.getTitle();
            if (trackName == null) {
                trackName = "";
            }
			String trackAlbum = item.getAlbum();
            if (trackAlbum == null) {
                trackAlbum = "";
            }
			String trackArtist = item.getArtist();
            if (trackArtist == null) {
                trackArtist = "";
            }
			String trackDate = item.getDate();
            if (trackDate == null) {
                trackDate = "";
            }

            if (trackName != null && trackName.length() > 0) {
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasDate = trackDate != null && trackDate.length() > 0;
                if (hasAlbum || hasArtist || hasDate) {
                    text += trackName + " (";
                    if (hasAlbum) {
                        text += trackAlbum;
                        if (hasArtist) {
                            text += ", " + trackArtist;
                        }
                        if (hasDate) {
                            // The stored date text is parsed by DateParser and shown as an
                            // abbreviated date in the device locale.
                            text += ", " + DateUtils.formatDateTime(this, DateParser.parse(trackDate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else {
                        if (hasArtist) {
                            text += trackArtist;
                            if (hasDate) {
                                text += ", " + DateUtils.formatDateTime(this, DateParser.parse(trackDate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        } else {
                            if (hasDate) {
                                text += DateUtils.formatDateTime(this, DateParser.parse(trackDate).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                            }
                        }
                    }
                    text += ")";
                } else {
                    text += trackName;
                }
                // The text already holds the non-empty title here, so a space always separates it
                // from the URI.
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text += item.getUri();
                }
            }
		}
		return getString(R.string.listening_to, text);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
	 * and the item is not a live stream; each failure shows its own toast. Otherwise the item, the
	 * playlist folder and the ringtone type go to SetRingtoneService. ringtoneType must be one of
	 * the three RingtoneManager types, because getRingtoneTypeName throws for any other value.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String extState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extState)) {
			if (playlist != null) {
				AudioItem audioItem = null; 
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					StreamDescriptor stream = audioItem.getType();
					if (stream.isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();						
					} else {
						// Assumes a phone when no TelephonyManager is available; a device whose
						// phone type is NONE is refused only a ringtone, and notification and
						// alarm sounds still go through.
						boolean isPhone = true;
						TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null) {
							int phoneType = manager.getPhoneType();
							isPhone = phoneType != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!isPhone) {
							if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();																
							} else {
								Intent intent = new Intent(this, SetRingtoneService.class);
                                intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", audioItem);
                                intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                                intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                                startService(intent);
							}
						} else { 
							Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();		
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();												
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();			
		}
	}
	
	//Loads up the playlist
	private void loadPlaylist(long maxAgeMillis) {	
        // Asks the manager to load the saved playlist file no older than maxAgeMillis; onCreate
        // passes 0 while track info is being restored and one day otherwise. The result comes back
        // as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
        Intent intent = new Intent("teldedor.burundiradio.Podcast10015.PlaylistManager.action.LOAD", null, this, Podcast10015_PlaylistManager.class);
        intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
	}
	
	/**
	 * Creates the episode adapter on the first call; later calls hand the existing adapter the
	 * current playlist and, when bound, the cache service. It then scrolls back to the row and
	 * offset stored by saveListState, which default to 0 and 0.
	 */
	void updateListView(ListView lv) {
		//Checking for null
		if (lv != null) {
			if (getListAdapter() == null) {
                setListAdapter(new Podcast10015$EpisodeAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast10015));
			} else {
				Podcast10015$EpisodeAdapter adapter = ((Podcast10015$EpisodeAdapter)getListAdapter());
				if (adapter != null) {
                    adapter.updatePlaylist(playlist);
					if (audioCacheService != null) {
						adapter.updateCacheService(audioCacheService);
					}
				}
			} 
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsRestore && playlist != null && audioService != null) {
				boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 only when the service is idle, or when it is paused on a
				// different playlist; a paused track of this same playlist is left alone.
				if (audioService.isIdle() || !(!audioService.isPaused() || currentPlaylist)) {
					playTrack(0);
				}
				needsRestore = false;
			}
		}
	}
	
	/**
	 * Applies the mode to the service and the playlist, stores its name under REPEAT_MODE in the
	 * shared play settings, then shows statusMessage in the reused toast. A null or empty message
	 * shows nothing, which is how the options menu calls it.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {			
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		//Write to play settings
		SharedPreferences playSettings = getSharedPreferences("teldedor.burundiradio.SoundBoardActivity", Context.MODE_PRIVATE);
		if (playSettings != null) {
			SharedPreferences.Editor editor = playSettings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusMessage != null && statusMessage.length() > 0) {				
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(statusMessage);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Keeps the text in statusText so that onSaveInstanceState can restore it, and shows it in the
	 * track title view when that view exists.
	 */
	void setStatusText(String text) {		
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	//Whether the cache service holds a downloaded file for the given URI
	boolean isDownloaded(String uri) {
		// Checks for the file on disk at the cache service's path, so a path whose file has gone
		// counts as not downloaded; an unbound cache service or an empty URI gives false.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getCachedFilePath(uri)).exists();
	}
	
	/**
	 * Marks atPosition as current in the playlist; then, if the adapter has an item there and the
	 * service is connected, sends a play intent for that index with any saved resume point, and
	 * binds when not yet bound. atPosition indexes both the adapter and the playlist, so the two
	 * must line up.
	 */
	final void playTrack(int atPosition) {
		if (playlist != null) {
            playlist.setCurrentIndex(atPosition);
        }
		AudioItem currentItem = (AudioItem)getListAdapter().getItem(atPosition);
		//Play track
		if (currentItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
			audioService.setContinuous(true);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", atPosition);
			
			//Resume from the position the cache service has stored for this track
			if (audioCacheService != null) {
				int startingPosition = audioCacheService.getSavedPosition(currentItem.getUri());
				// Only a non-negative saved position is sent as SEEK_TO; otherwise the intent
				// carries no seek extra.
				if (startingPosition >= 0) {
					intent.putExtra("teldedor.burundiradio.extra.SEEK_TO", startingPosition);
				}
			}
			startService(intent);
			trackTitleView = null;            
			if (!audioBound) {
				// Set before bindService so that startAudioService and onStop treat the bind as
				// pending.
				audioBinding = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}		
	}

	//Hands the new playlist to the audio service, keeping its current track
	final void syncPlaylistWithService(Playlist newPlaylist) {
		// Does nothing without a connected service or a new playlist.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service holds a playlist that does not match the shown one, the new
				// list is handed over only if isSamePlaylist accepts it as the same. The service's
				// index is kept while it still points at the playing item; otherwise the playing
				// item is looked up in the new list, first as an item and then by URI. For
				// example, an old index of -1 with the playing item at 5 in the new list gives
				// index 5.
				if (!currentPlaylist.matches(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 ||
							!AudioItem.isSame(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem playingItem = audioService.getCurrentItem();
						if (playingItem != null) {
							currentTrackIndex = newPlaylist.indexOf(playingItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The new list takes over the service's playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service held no playlist, so the new one is handed over
			// directly.
			audioService.setPlaylist(newPlaylist);
			audioService.setPlayerType(2);
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getRingtoneTypeName(int type) {
		String result = "";
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
	//Expands the list of audio tracks for exploration
	final void expandPlaylist() {	
        // Makes a playlist built without tracks the manager's current playlist, then asks the
        // manager to fill it from the four track resource arrays and save the result to
        // PLAYLIST_FILENAME. The spinner stays until a PLAYLIST_EXPANDED broadcast or an
        // ERROR_EXPANDING status arrives.
        Intent intent = new Intent("teldedor.burundiradio.Podcast10015.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast10015_PlaylistManager.class);  

		Playlist expandedPlaylist = new PlaylistBuilder(this)
		  .setName(PLAYLIST_ID)
		  .setExpandMode(PlaylistExpandMode.MANUAL)
		  .setShuffleMode(getPlayOrder())
		  .setRepeatMode(RepeatMode.OFF)
		  .setOwner(Podcast10015_Episode.class.getName())
		  .build();

        if (expandedPlaylist != null) {
            Podcast10015_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast10015_track_files);
            intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast10015_track_titles);
            intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast10015_track_descriptions);
            intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast10015_track_types);
            intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the build returns null, shows an error and redraws with whatever playlist is
            // already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
	}
		
	/**
	 * result starts as SEQUENTIAL, so SEQUENTIAL is what every caller receives; the fallbacks to
	 * the playlist and the service apply only when result is null.
	 */
	final ShuffleMode getPlayOrder() {
		ShuffleMode result = ShuffleMode.SEQUENTIAL;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode(); 
            } else if (audioService != null) {
				result = audioService.getShuffleMode();
            } else {
				result = ShuffleMode.SEQUENTIAL;
            }
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset so that updateListView can pass the same
	 * pair to setSelectionFromTop; for example, row 12 scrolled up by 30 px is saved as listIndex
	 * 12 and listTop -30. It also records the playlist's player state and current index.
	 */
	private void saveListState() {	
		//This will get the list index
		int index = getListView().getFirstVisiblePosition(); 
		View row = getListView().getChildAt(0); 
		// An empty list has no first child, so the offset falls back to 0.
		int top = (row == null) ? 0 : row.getTop(); 

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {					
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}		
	}
	
	/**
	 * True only when the service is connected and holds the same playlist as this screen; the
	 * audio receiver ignores broadcasts otherwise.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && 
					playlist != null && 
						playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * With an active service, shares "listening to" plus the now-playing text, unless that text is
	 * empty or equals the no_track text, followed by the current item's URI. Otherwise it
	 * describes this playlist's current item. When nothing was found, it shares "listening to"
	 * plus the app name.
	 */
	private Intent createShareIntent() {
		String name = "";

		if (audioService != null && audioService.isActive()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null) {
				if (name.length() > 0) {
					name += " ";
				}
				name += currentItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				if (name.length() > 0)
					name += " ";
				name += describeItem(playlist.getCurrentItem());
			}
		}
		if (name.length() == 0) {
			name = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, name);
		return shareIntent;
	}

	/**
	 * Replaces the refresh item with an indeterminate progress view. When the menu is not built
	 * yet, it sets refreshSpinning instead, which onCreateOptionsMenu replays once the item
	 * exists.
	 */
	private void showRefreshProgress() {
        if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
        } else {
			refreshSpinning = true;
        }
	}

	/**
	 * Clears the progress view and any pending spinner request; safe to call before the menu
	 * exists.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
		refreshSpinning = false;
	}	
	
	/**
	 * The playlist is made the manager's current playlist before the SAVE request; the manager
	 * answers with PLAYLIST_SAVED, which needs no handling here.
	 */
	final void savePlaylist() {			
        Intent intent = new Intent("teldedor.burundiradio.Podcast10015.PlaylistManager.action.SAVE", null, this, Podcast10015_PlaylistManager.class);
        intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast10015_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);				
	}
		
	/**
	 * Binds with a START intent unless a bind is done or pending; onStart calls it, and so does
	 * the cache receiver after an autoplay download.
	 */
	final void startAudioService() {
		//Start service
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent("teldedor.burundiradio.audio.action.START", null, this, AudioService.class);
			intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);		
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);		
	}
	
	@Override
	public void onBackPressed() {
		// Runs the shared hooks before the superclass finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play sends the playlist's current index, or 0 with no playlist. Previous and next go to the
	 * service while it plays this playlist; otherwise they only move this playlist's index and
	 * redraw. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the
	 * current mode from the playlist, then the service, then defaulting to OFF.
	 */
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {					
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex():0);
					intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
					startService(intent);
					Analytics.trackEvent("Podcast", "Play", "Podcast10015");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
				  if (playlist != null) {
				 	playlist.moveToNext(SkipReason.MANUAL);
				 	BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
				 		adapter.notifyDataSetChanged();
					}
				  } else {
					  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				  }
				}
			} else if (id == R.id.indicator_shuffle_box) {
				String statusMessage = "";
				if (getPlayOrder() == ShuffleMode.SEQUENTIAL) {
					statusMessage = getString(R.string.audio_shuffle_is_on);
				} else {
					statusMessage = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentMode = (playlist != null) ? playlist.getRepeatMode() : (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
				switch (currentMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	
	/**
	 * Dispatches on the group id that onCreateContextMenu gave each entry; the item id holds the
	 * list position, and adding listOffset gives the playlist index. Groups: 1 to 3 ringtone,
	 * notification and alarm; 4 share; 6 track info; 11 download and play; 12 download; 13 cancel
	 * download; 14 and 15 play; 16 pause; 17 stop; 18 rewind; 19 delete. Handled groups return
	 * true, while item id -1 and unknown groups go to the superclass.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent intent = null;
		if (item.getItemId() == -1) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(item.getItemId() + listOffset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(item.getItemId() + listOffset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(item.getItemId() + listOffset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
				    String name = "";
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(item.getItemId() + listOffset);
						if (audioItem != null) {							
							name = describeItem(audioItem);
							if (name.length() == 0) {
								name = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
							}
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, name);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();		
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(item.getItemId() + listOffset);
					if (audioItem != null) {
						trackInfoItem = audioItem;
						// The progress dialog's onPrepareDialog starts the loader for
						// trackInfoItem, so this field must be set first.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					int index = item.getItemId() + listOffset;
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            // With the cache service bound it is called directly; otherwise a
                            // DOWNLOAD intent starts it, whose DOWNLOADED broadcast lets the cache
                            // receiver begin playback when AUTOPLAY is true.
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
                                startService(intent);
                            }
							Analytics.trackEvent("Podcast", "Play", "Podcast10015");
						}
					}
				}
				break;				
			case 12:
				if (playlist != null) {
					int index = item.getItemId() + listOffset;
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
                                startService(intent);
                            }
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						int index = item.getItemId() + listOffset;
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());							
						}
					}
				}
				break;
			//Context menu: Play
			case 14:
			case 15:
				this.playTrack(item.getItemId() + listOffset);
				Analytics.trackEvent("Podcast", "Play", "Podcast10015");
				break;
			case 16:
				if (audioService != null && playlist != null) {
					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only when the chosen row is the current track of the
					// playlist the service is holding.
					if (currentPlaylist && playlist.isCurrentIndex(item.getItemId() + listOffset)) {
                        audioService.setPlayerType(2);
						audioService.setContinuous(true);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			//Context menu: Stop
			case 17:
				if (audioService != null && playlist != null) {
					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (currentPlaylist && playlist.isCurrentIndex(item.getItemId() + listOffset)) {
                        audioService.setPlayerType(2);
						audioService.setContinuous(true);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			//Context menu: Rewind
			case 18:
				if (audioService != null && playlist != null) {
					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean changed = false;
					// Rewinding the current track seeks the service to 0 and clears its saved
					// position; any other row only has its saved position reset, which needs the
					// cache service. The list is redrawn only when one of these happened.
					if (currentPlaylist && playlist.isCurrentIndex(item.getItemId() + listOffset)) {
                        audioService.setPlayerType(2);
						audioService.setContinuous(true);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getItemUri(item.getItemId() + listOffset), 0);		
						}
						changed = true;
					} else if (audioCacheService != null) {
							audioCacheService.setSavedPosition(playlist.getItemUri(item.getItemId() + listOffset), 0);			
							changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					int index = item.getItemId() + listOffset;
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
                            // Without a bound cache service, deletion goes through a DELETE
                            // intent; the resulting DELETED broadcast shows a toast for tracks in
                            // this playlist.
                            intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
                            startService(intent);							
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}
	 
	/**
	 * Restores track-info and spinner state first, then picks a playlist source. If the manager is
	 * idle and the arrays are expandable, it requests a load; if they are not expandable, it
	 * builds the playlist from resources at once. If the manager is already busy, it waits for its
	 * broadcast and shows the spinner again while an expansion runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);		
		Analytics.init(this);

        if (themeId == -1) {
            themeId = ThemeHelper.getSelectedIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setup(actionBar, false, adFactory.createFor(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView lv = getListView();
		registerForContextMenu(lv);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.podcast10015_background_image);
        }
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);     
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		// Cleared so this creation never auto-starts track 0 in updateListView.
		needsRestore = false; 
		//Load up playlist
		if (!Podcast10015_PlaylistManager.isLoadingOrExpanding(this)) {			
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10015_track_types, R.array.Podcast10015_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Maximum age 0 while track info is shown or pending, and one day otherwise.
				loadPlaylist(showingTrackInfo || trackInfoItem != null ? 0 : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this)
				  .setName(PLAYLIST_ID)
				  .setTracks(this, 
					  R.array.Podcast10015_track_files, 
					  R.array.Podcast10015_track_titles, 
					  R.array.Podcast10015_track_descriptions, 
					  R.array.Podcast10015_track_types)
		    	  .setExpandMode(PlaylistExpandMode.MANUAL)
				  .setShuffleMode(getPlayOrder())
				  .setRepeatMode(RepeatMode.OFF)
				  .setOwner(Podcast10015_Episode.class.getName())
				  .build();		 		  
		    	updateListView(lv);
			}
		} else {
			//We get the state of the playlist
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
								R.array.Podcast10015_track_types, 
								R.array.Podcast10015_track_files);
				// Only a fresh start recomputes these; after recreation the values saved in the
				// bundle are kept.
				needRefreshAction = playlistExpandable;
			}
			if (Podcast10015_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}			
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.attachRootLayout(this, mainLayout);	
        ActivityTheme.apply(this);
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
	}
	
	/**
	 * Builds entries for the long-pressed row. With the cache service bound, a row that is local,
	 * not downloadable or already cached gets playback entries, while any other row gets download,
	 * cancel, stream and playback entries chosen by its cache state. Every entry uses
	 * info.position as its item id and a group id naming the action. An index outside the playlist
	 * gets no entries, and without the cache service only Share is offered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		//Adapt selection to offset
		int listPosition = info.position+listOffset;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem audioItem = playlist.getItem(listPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (audioCacheService != null) {
				if (audioItem == null || !audioItem.isDownloadable() || audioItem.isLocalFile() || audioCacheService.isCached(audioItem.getUri())) {
					boolean currentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean currentTrack = currentPlaylist && playlist.isCurrentIndex(listPosition);
					PlaybackState currentState = playlist.getPlayerState();
					// Play is offered unless this row is the current track and is already playing.
					if (!currentTrack || currentState != PlaybackState.Playing) {
						//Add menu item "Play" to start playing this item
						menu.add(15, info.position, ContextMenu.NONE, R.string.audio_context_menu_play);
					}
					if (currentTrack) {
						if (currentState == PlaybackState.Playing || currentState == PlaybackState.Preparing) {
							menu.add(16, info.position, ContextMenu.NONE, R.string.audio_context_menu_pause);
						}
						// Stop is offered for the current track in any state but Stopped,
						// including Preparing and Paused.
						if (currentState != PlaybackState.Stopped) {
							menu.add(17, info.position, ContextMenu.NONE, R.string.audio_context_menu_stop);
						}
						if (audioService != null) {
							if (audioService.getPosition() > 0) {
								menu.add(18, info.position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
							}
						}
					} else {
						//Not the current track: offer rewind if a position is stored							
						if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
							menu.add(18, info.position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
						}
					}
					if (audioItem != null && audioCacheService != null && audioCacheService.isCached(audioItem.getUri())) {
						menu.add(19, info.position, ContextMenu.NONE, R.string.audio_context_menu_delete);
					}
				} else {
					if (downloadEnabled) {
						CacheState state = CacheState.QUEUED;
						boolean enabled = false;
                        String key = audioItem.getUri();
                        if (audioCacheService != null) {
							state = audioCacheService.getCacheState(key);
							// Download entries appear only when the state is none of queued,
							// downloading, downloaded or playing; download-and-play is also hidden
							// while the item streams.
							enabled = state != CacheState.QUEUED && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
                        }
						if (enabled) {
							if (audioCacheService.getCacheState(audioItem.getUri()) != CacheState.STREAMING) {
								menu.add(11, info.position, ContextMenu.NONE, R.string.audio_context_menu_download_and_play);
							}
							menu.add(12, info.position, ContextMenu.NONE, R.string.audio_context_menu_download);
						}
                    }
                    String key = audioItem.getUri();
                    if (audioCacheService != null && audioCacheService.getCacheState(key) == CacheState.DOWNLOADING) {
                        menu.add(13, info.position, ContextMenu.NONE, R.string.audio_context_menu_cancel_download);
                    }
                    
                    CacheState state = CacheState.QUEUED;
					boolean enabled = false;
                    key = audioItem.getUri();
                    if (audioCacheService != null) {
						state = audioCacheService.getCacheState(key);
						// Stream is offered only when the item is not streaming, downloading,
						// downloaded or playing.
						enabled = state != CacheState.STREAMING && state != CacheState.DOWNLOADING && state != CacheState.DOWNLOADED && state != CacheState.PLAYING;
                    }
					if (enabled) {
						menu.add(14, info.position, ContextMenu.NONE, R.string.audio_context_menu_stream);        			
					}					
					
					boolean currentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
					boolean currentTrack = currentPlaylist && playlist.isCurrentIndex(listPosition);
					// For streamed rows, pause and stop depend on the service's isPlaying and
					// isPaused rather than the playlist's player state.
					if (currentTrack && audioService.isPlaying()) {
						menu.add(16, info.position, ContextMenu.NONE, R.string.audio_context_menu_pause);
					}
					if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
						menu.add(17, info.position, ContextMenu.NONE, R.string.audio_context_menu_stop);
						if (audioService.getPosition() > 0) {
							menu.add(18, info.position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
						}
					} else {
						//Not the current track: offer rewind if a position is stored							
						if (audioCacheService.getSavedPosition(audioItem.getUri()) > 0) {
							menu.add(18, info.position, ContextMenu.NONE, R.string.audio_context_menu_rewind);
						}								
					}
				}
			}
			if (shareEnabled) {
				menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
			}
		}        
	}
	
	/**
	 * Dialog 0 comes from DialogFactory, dialog 2 shows track info through a view kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState, and dialog 3 is a cancelable
	 * progress dialog shown while that info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = DialogFactory.createDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Podcast10015$TrackInfoOkListener(this))
					.setOnCancelListener(new Podcast10015$TrackInfoCancelListener(this))
					.create();
				break;
			case 3:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
	            ((ProgressDialog)dialog).setIndeterminate(true);
	            ((ProgressDialog)dialog).setOnCancelListener(new Podcast10015$TrackInfoProgressCancelListener(this));
				break;
            default:
                dialog = super.onCreateDialog(id);
                break;
		}
		return dialog;
	}

	/**
	 * The share item gets an action provider whose intent is built now, so it reflects the
	 * playback state at menu creation. The refresh item is kept only when needRefreshAction is
	 * set, and it is stored so the spinner methods can reach it; a spinner requested earlier is
	 * then replayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
        if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
		} else {
			menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateMenu(inflater, menu);
        if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                showRefreshProgress();
            }
		} else {
            // Cleared so the spinner methods fall back to the refreshSpinning flag.
            refreshMenuItem = null; 
			menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
	} 
	
	/**
	 * Cancels any running track-info loader and drops references to the item, the service and the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
    	ActivityHooks.onDestroy(this);
		super.onDestroy();
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }		
	}

	/**
	 * Opens the episode screen for the tapped playlist index with CLEAR_TOP, after making this
	 * playlist the manager's current playlist; a negative index opens nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
        Intent intent;
		int listPosition = pos + listOffset;
		if (listPosition >= 0) {
			intent = new Intent(this, Podcast10015_Episode.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", listPosition);
			Podcast10015_PlaylistManager.setCurrentPlaylist(playlist);            
			ActivityHooks.perform(this, new StartActivityAction(this, intent));
		}
		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * The shuffle items leave result false, so they fall through to ThemeHelper and the
	 * superclass. goto_current_track reports handled even when it only shows a toast. Refresh
	 * saves the scroll position before expanding.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        Intent intent;
		switch (item.getItemId()) {
            case R.id.preferences:
				intent = new Intent(this, PodcastPreferences.class);
				startActivity(intent);
				result = true;
				break;			
            case R.id.share:
                intent = createShareIntent();
                startActivity(intent);
				result = true;
				break;
            //Podcasts always play in sequence (see getPlayOrder)
            case R.id.shuffle_mode_on:
				break;
            case R.id.shuffle_mode_off:
				break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
                }
				break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
                }
				break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
                }
				break;
			case R.id.goto_current_track:
                if (playlist != null && audioService != null) {
					//Get current track
					boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int index = playlist.getCurrentIndex();
					// No current track exists when the service holds a different playlist or no
					// index is set.
					if (!currentPlaylist || index == -1) {
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					} else {
                        intent = new Intent(this, Podcast10015_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", index);
                        Podcast10015_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
						result = true;
					}
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				result = true;
				break;
            case R.id.refresh:
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Podcast", "Refresh", "Podcast10015");
				Analytics.logEvent("Podcast", "Refresh", null);
				result = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				result = true;
				break;
		}
		return result || ThemeHelper.handleItem(this, item) || super.onOptionsItemSelected(item); 
	}

	@Override
	protected void onPause() {
    	ActivityHooks.onPause(this);
		super.onPause();
		// Saved here so that updateListView restores the scroll position after the list is
		// rebuilt.
		saveListState();
		retainingInstance = false;
	}

	/**
	 * For dialog 2, each track-info field fills its text view, and an empty field hides its
	 * heading, divider and text; an empty title shows the track_has_no_title text instead. For
	 * dialog 3, a loader is started for trackInfoItem and kept in pendingTask: live streams use
	 * RemoteTrackInfoLoader, assets use MetadataLoader on the asset file, and anything else uses
	 * RemoteInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        if (id == 2) { 
    		if (showingTrackInfo) {
            	if (trackInfoView != null) {
	            	TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
	            	if (text != null) {
	            		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	            			text.setText(trackInfoTitle);
	            		} else {
	            			text.setText(getString(R.string.track_has_no_title));
	            		}
	            	}
	            	View heading = trackInfoView.findViewById(R.id.artist_heading);
	            	View line = trackInfoView.findViewById(R.id.artist_line);
	            	text = (TextView)trackInfoView.findViewById(R.id.artist_text);            	            	
	            	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	            		if (heading != null) {
	            			heading.setVisibility(View.VISIBLE);
	            		}
	            		if (line != null) {
	            			line.setVisibility(View.VISIBLE);
	            		}
	            		if (text != null) {
	            			text.setText(trackInfoArtist);
	            			text.setVisibility(View.VISIBLE);
	            		}
	            	} else {
            			if (heading != null) {
            				heading.setVisibility(View.GONE);
            			}
                		if (line != null) {
                			line.setVisibility(View.GONE);
                		}
            			if (text != null) {
            				text.setVisibility(View.GONE);
            			}
	            	}
	            	
	            	heading = trackInfoView.findViewById(R.id.album_heading);
	            	line = trackInfoView.findViewById(R.id.album_line);
	            	text = (TextView)trackInfoView.findViewById(R.id.album_text);            	            	
	            	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	            		if (heading != null) {
	            			heading.setVisibility(View.VISIBLE);
	            		}
	            		if (line != null) {
	            			line.setVisibility(View.VISIBLE);
	            		}
	            		if (text != null) {
	            			text.setText(trackInfoAlbum);
	            			text.setVisibility(View.VISIBLE);
	            		}
	            	} else {
            			if (heading != null) {
            				heading.setVisibility(View.GONE);
            			}
                		if (line != null) {
                			line.setVisibility(View.GONE);
                		}
            			if (text != null) {
            				text.setVisibility(View.GONE);
            			}
	            	}
	            	
	            	heading = trackInfoView.findViewById(R.id.year_heading);
	            	line = trackInfoView.findViewById(R.id.year_line);
	            	text = (TextView)trackInfoView.findViewById(R.id.year_text);            	            	
	            	if (trackInfoYear != null && trackInfoYear.length() > 0) {
	            		if (heading != null) {
	            			heading.setVisibility(View.VISIBLE);
	            		}
	            		if (line != null) {
	            			line.setVisibility(View.VISIBLE);
	            		}
	            		if (text != null) {
	            			text.setText(trackInfoYear);
	            			text.setVisibility(View.VISIBLE);
	            		}
	            	} else {
            			if (heading != null) {
            				heading.setVisibility(View.GONE);
            			}
                		if (line != null) {
                			line.setVisibility(View.GONE);
                		}
            			if (text != null) {
            				text.setVisibility(View.GONE);
            			}
	            	}
	            	
	            	heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            	line = trackInfoView.findViewById(R.id.shoutcast_line);
	            	text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);            	            	
	            	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	            		if (heading != null) {
	            			heading.setVisibility(View.VISIBLE);
	            		}
	            		if (line != null) {
	            			line.setVisibility(View.VISIBLE);
	            		}
	            		if (text != null) {
	            			text.setText(trackInfoShoutcast);
	            			text.setVisibility(View.VISIBLE);
	            		}
	            	} else {
            			if (heading != null) {
            				heading.setVisibility(View.GONE);
            			}
                		if (line != null) {
                			line.setVisibility(View.GONE);
                		}
            			if (text != null) {
            				text.setVisibility(View.GONE);
            			}
	            	}
            		heading = trackInfoView.findViewById(R.id.description_heading);
            		line = trackInfoView.findViewById(R.id.description_line);
                	text = (TextView)trackInfoView.findViewById(R.id.description_text);            	            	
	            	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	            		if (heading != null) {
	            			heading.setVisibility(View.VISIBLE);
	            		}
	            		if (line != null) {
	            			line.setVisibility(View.VISIBLE);
	            		}
	            		if (text != null) {
	            			text.setText(trackInfoDescription);
	            			text.setVisibility(View.VISIBLE);
	    	            	final ScrollView view = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	    	            	if (view != null) {
	    	            		// Posted so that it runs after the pending layout of the shown
	    	            		// text.
	    	            		view.post(new Podcast10015$TrackInfoScrollRunnable(this, view));
	    	            	}
	            		}
	            	} else {
            			if (heading != null) {
            				heading.setVisibility(View.GONE);
            			}
                		if (line != null) {
                			line.setVisibility(View.GONE);
                		}
            			if (text != null) {
            				text.setVisibility(View.GONE);
            			}
	            	}
            	} 
        	}
        } else if (id == 3) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                StreamDescriptor stream = item.getType();
                trackInfoItem = item;
                if (stream.isLiveStream()) {
                    StreamInfoListener trackInfoListener = new StreamInfoListener(this, item);
                    RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(trackInfoListener);
                    pendingTask = loader;                    
                    loader.execute(item.getUri());
                } else {                    
                    trackInfoItem = item;
                    Podcast10015$TrackInfoListener infoGettingListener = new Podcast10015$TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        MetadataLoader loader = new MetadataLoader(infoGettingListener);
                        pendingTask = loader;
                        try {
                            String fileName = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // Asset paths get the playlist folder as prefix; for example,
                                // folder "audio" and URI "a.mp3" open "audio/a.mp3".
                                fileName = folder + "/" + fileName;
                            }
                            loader.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoLoadErrorRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(infoGettingListener);
                        pendingTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // Without an item no loader starts; a runnable is posted instead and the error
                    // is logged.
                    handler.post(new TrackInfoMissingItemRunnable(this));
                }
				Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }   
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The current-track item is visible only while the service holds this playlist and that
		// playlist has a current index.
		MenuItem menuItem = menu.findItem(R.id.goto_current_track);
		if (menuItem != null) {
            if (playlist != null && audioService != null) {
				boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				menuItem.setVisible(currentPlaylist && index != -1);
			} else {
				menuItem.setVisible(false);
            }
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Expandable playlists are refreshed on restart: an expanded playlist is expanded again, a
		// saved one is reloaded with a one-day maximum age, and any other status is left alone.
		if (playlistExpandable) {
            ActivityHooks.onRestart();
			PlaylistStatus oldStatus = Podcast10015_PlaylistManager.getStatus(this);
			if (oldStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (oldStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);			
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {		
		super.onRestoreInstanceState(savedState);
		// Kept until onResume applies it to the list view.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and then cleared, so later resumes keep the user's scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}	
	
	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back; the dialog
	 * scroll offset is saved only while track info is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service, then the cache service, then registers the cache, audio, ringtone
	 * and playlist receivers. Each receiver is registered only while its field is null, and onStop
	 * unregisters it and nulls the field, so each start registers each receiver only once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        ActivityHooks.onStart(this);		
		ThemeHelper.applyNavigation(getSupportActionBar(), themeId);
  		streamType = PodcastPreferences.getPlayerType(this);
		startAudioService();
		if (!audioCacheBound  && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("teldedor.burundiradio.AudioCache.broadcast.DELETED");
			filter.addAction("teldedor.burundiradio.AudioCache.broadcast.LOADED");
			filter.addAction("teldedor.burundiradio.AudioCache.broadcast.CANCELLED");
			filter.addAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast10015$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
			  registerReceiver(audioCacheReceiver, filter);	  
			}
		}
		if (audioReceiver == null) {
			//Service receiver
			IntentFilter filter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
			filter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
			filter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
			filter.addAction("teldedor.burundiradio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Podcast10015$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);	  
			}			
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Podcast10015$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);	  
			}			
		}
		if (playlistReceiver == null) {
			//Playlist manager receiver
			IntentFilter filter = new IntentFilter("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Podcast10015$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);	  
			}
		}
		Analytics.trackScreen(this, "Podcast");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when the manager is not already saving or expanding.
		if (playlistExpandable && !Podcast10015_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheCheckTask != null) {
			cacheCheckTask.cancel(true);
			cacheCheckTask = null;
		}
		// Unbinds whenever a bind was requested, even one not yet connected, and clears both flags
		// so the next onStart binds again.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
		}
		Podcast10015$EpisodeAdapter adapter = (Podcast10015$EpisodeAdapter)getListAdapter();
		if (adapter != null) {
            adapter.setCoverArtTask(null);
		}        
		if (audioCacheBound || audioCacheBinding) {
			unbindService(cacheConnection);
			audioCacheBound = false;
			audioCacheBinding = false;
		}
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);			
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		// Clears the spinner and any pending spinner request while the activity is hidden.
		hideRefreshProgress();
    	ActivityHooks.onStop(this);
    	Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
