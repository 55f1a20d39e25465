/*
 * Shows a podcast playlist, lets the user play, download, delete, share or set tracks as
 * ringtones, and drives playback through a bound AudioService and downloads through a bound
 * AudioCacheService. onStart binds both services and registers four receivers; onStop saves an
 * expandable playlist, unbinds and unregisters, so service references and broadcasts are live only
 * between the two. The playlist is built straight from resource arrays or, when expandable, comes
 * from a background playlist manager that loads a stored file or expands the resources and answers
 * by broadcast. The receivers write back into package-visible fields such as playlist,
 * audioService and seekBar. List positions become track indices by adding playlistOffset, and
 * context menu items carry the list position as their item id.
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

/**
 * This class is used to display a list of audio files that can be played.<br>
 * It binds to the audio service {@link AudioService} which provides the background audio playback.<br>
 */
public class Podcast10021 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static and only assigned here, so the download and download-and-play entries in
     * onCreateContextMenu stay hidden while it is false.
     */
    private static boolean showDownloadOptions = false;

    /**
     * Shared by all instances; onCreate asks it for the "list" ad handed to the action bar setup.
     */
    private static AdFactory adFactory = new AdFactory();

    Playlist playlist;
    /**
     * The same file name is passed to the playlist manager for loading, expanding and saving, so
     * all three work on one stored list.
     */
    private static final String PLAYLIST_FILENAME = "Podcast10021_playlist.json";
    /**
     * True when the track resources need expansion; it is kept across instance state and decides
     * whether onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;

    /**
     * Set when a configuration change retains the instance and cleared again in every onPause.
     */
    private boolean retainingConfig;

    /**
     * Created by the cache receiver when the cache data file has loaded; onStop cancels and drops
     * it.
     */
    CacheLoadTask cacheLoadTask;
    
    
    CoverArtTask episodeList;
    /**
     * Listener for audio event broadcasts.
     */
    private Podcast10021$AudioServiceReceiver audioReceiver;
    /**
     * The receivers are non-null only between onStart and onStop; the null checks in onStart keep
     * each from being registered twice.
     */
    private Podcast10021$AudioCacheServiceReceiver audioCacheReceiver;
    private Podcast10021$SetRingtoneReceiver ringtoneReceiver;
    private Podcast10021$PlaylistManagerReceiver playlistReceiver;

    /**
     * Managed dialog ids passed to showDialog, onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int INFO_DIALOG_ID = 2;
    private static final int GET_INFO_DIALOG_ID = 3;

    /*
     * Context menu groups.
     */
    private static final int CONTEXT_MENU_SHARE_GROUP_ID = 4;
    /**
     * Menu items carry the list position as their item ID.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID = 11;
    /**
     * Group ids of context menu items; groups 1, 2, 3 and 6 are matched by literal in
     * onContextItemSelected for ringtone, notification, alarm and track info.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_GROUP_ID = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int CONTEXT_MENU_STREAM_GROUP_ID = 14;
    private static final int CONTEXT_MENU_PLAY_GROUP_ID = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP_ID = 16;
    private static final int CONTEXT_MENU_STOP_GROUP_ID = 17;
    private static final int CONTEXT_MENU_REWIND_GROUP_ID = 18;
    private static final int CONTEXT_MENU_DELETE_GROUP_ID = 19;

    /**
     * View of the track info dialog
     */
    private View trackInfoView;
    
    /**
     * True while the track info dialog is filled; it is saved with the instance and forces an
     * immediate playlist reload in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * Item whose track info is being loaded; a non-null value restored in onCreate means a load
     * was still running.
     */
    AudioItem trackInfoItem;
    
    /**
     * List scroll state saved with the instance and applied once in onResume, then cleared.
     */
    private Parcelable listScrollState;
    /**
     * Refresh action item, set only when needsRefreshAction holds; while null, show and hide
     * progress only record the wanted state.
     */
    private MenuItem refreshMenuItem;

    /**
     * -1 until onCreate picks the selected theme index.
     */
    int themeId = -1;

    /*
     * Offset added to list positions to get track indices.
     */
    private int playlistOffset;

    /**
     * The UI elements that we want to update regularly (f.e. seek status).
     */
    SeekBar seekBar;
    /**
     * Elapsed time label, looked up lazily by the audio service receiver.
     */
    TextView timeCurrentView;

    /**
     * Reference to our audio service.
     * We have to check whether it is != null before using it.
     */
    AudioService audioService;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused so that quick repeat-mode changes replace the shown text instead of
     * queueing messages.
     */
    private Toast toast = null;
    /**
     * Cleared in onStop; together with bindingInProgress it keeps startAndBindAudioService and
     * playTrack from binding twice.
     */
    boolean audioServiceBound = false;
    /**
     * Set before each bindService call and cleared in onStop, covering the gap before the
     * connection callback.
     */
    private boolean bindingInProgress = false;
    private boolean audioServiceConnected = false;
    /**
     * Ringtone, notification and alarm actions in onContextItemSelected only run while their flag
     * is true; sharing is enabled by default.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action provider item.
     */
    private boolean shareProviderEnabled = false;
    /**
     * Last status text, stored so onSaveInstanceState can restore it.
     */
    private String statusText;

    /*
     * When we need to sync with the audio service to know
     * what is currently playing we set this to true
     */
    boolean needsSync;
    /**
     * Whether the options menu keeps the refresh item; it is true for expandable playlists.
     */
    private boolean needsRefreshAction;
    /**
     * Remembers that the refresh spinner should appear once the refresh item exists.
     */
    private boolean refreshInProgress;
    
    boolean startupPending = false;

    /**
     * Posts error runnables from onPrepareDialog so they run after the dialog preparation has
     * returned.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int displayRotation = -1;

    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * The audio service connection will get notified when we connect and
     * disconnect from it.
     *
     */
    private ServiceConnection audioServiceConnection = new Podcast10021$AudioServiceConnection(this);
    
    /**
     * Bound and connecting flags for the cache service mirror those of the audio service and are
     * cleared together in onStop.
     */
    boolean audioCacheBound;
    private boolean audioCacheConnecting;
    AudioCacheService audioCacheService;

    /**
     * The audio cache service connection will get notified when we connect and
     * disconnect from it.
     *
     */
    private ServiceConnection audioCacheConnection = new Podcast10021$AudioCacheServiceConnection(this);

    private ProgressTicker progressUpdater =
            new ProgressTicker(new Podcast10021$BlinkTask(this));
    
    Runnable refreshRunnable = new RefreshRunnable(this);
    
    /**
     * Here we load our track info data asynchronously.
     *
     */
    TrackInfoTask infoTask;

    /*
     * Information that we need to store for our TrackInfo view
     * So that we can restore it after an orientation change.
     */
    int trackInfoScrollY;
    /**
     * Track info texts, kept in fields and in instance state so the info dialog can be refilled
     * after a configuration change.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    
    /**
     * Builds the "listening to" text for the given item.
     * 
     * @param item the item to describe
     * 
     * @return the text to share
     */
    private String buildNowPlayingText (AudioItem item) {
        // The result is the listening_to string filled with the title, details in parentheses and
        // the URI. For example title "Ep 1" with artist "Ann" and no album or year gives "Ep 1
        // (Ann) <uri>"; album "Show" plus artist "Ann" gives "Ep 1 (Show, Ann) <uri>". A null item
        // fills the string with an empty text.
        String nowPlaying = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
        		String album = item.getAlbum();
        		String artist = item.getArtist();
        		String year = item.getYear();
            	if (album == null || album.length() <= 0) {
            		// no album set
                	if (artist == null || artist.length() <= 0) {
                		// no artist set
                    	if (year == null || year.length() <= 0) {
                    		// nothing to add, we just got the title as information
                    	} else {
                            // The year string is parsed by DateParser and shown as an abbreviated
                            // date, for example after the title as "Ep 1 (<date>)".
                            title = title + " (" + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                            title = title + ")";
                    	}
                	} else {
                		// no album but artist set, add artist to title
                        title = title + " (" + artist;
                    	if (year == null || year.length() <= 0) {
                    		// no year set
                    	} else {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    	}
                        title = title + ")";
                	}
            	} else {
            		// album set
            		title = title + " (" +album;
                	if (artist == null || artist.length() <= 0) {
                		// no artist set
                    	if (year == null || year.length() <= 0) {
                    		// no year set
                    	} else {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    	}
                	} else {
                		// artist set plus album, add artist for detail after title
                        title = title + ", " + artist;
                    	if (year == null || year.length() <= 0) {
                    		// no year set
                    	} else {
                            title = title + ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), 
                                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    	}
                	}
            		title = title + ")";
            	}
                if (title.length() > 0) {
                    nowPlaying += title + " ";
                }
                // The URI is always appended after the title, so shared text carries a link to the
                // episode.
                nowPlaying += item.getUri();
            } else {
            	// Without a title only the URI is used, or an empty text when there is no URI
            	// either.
            	String url = item.getUri();
            	if (url != null && url.length() > 0) {
            		nowPlaying = item.getUri();
            	}
            }
        }
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }
    

    /**
     * Use the specified audio item as a ringtone
     * 
     * @param itemNo - the index of the item to use
     * @param ringToneType - the ringtone to set be set (ringtone, notification, alarm)
     */
    private void setItemAsRingtone (int itemNo, int ringToneType) {

        // Setting a ringtone needs mounted external storage; otherwise the user gets a message
        // naming the ringtone type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // external storage available
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves the item null, which is reported as an item that could
                // not be read.
                if (playlist.isValidIndex(itemNo)) {
	                item = playlist.getItem(itemNo);
                }
                if ( item != null ) {
                	// Live streams cannot become ringtones and are refused with a message.
                	if (item.getType().isLiveStream()) {
                		String errorMsg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringToneType));
	                    Toast.makeText(Podcast10021.this, errorMsg, Toast.LENGTH_LONG).show();
                	} else {
	    	            TelephonyManager telManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
	    	            // A device without telephony, or with PHONE_TYPE_NONE, only refuses the
	    	            // ringtone type; notification and alarm sounds still go ahead.
	    	            boolean hasPhone = telManager != null
	    	                    && telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	                	if (!hasPhone && ringToneType == RingtoneManager.TYPE_RINGTONE) {
		                    Toast.makeText(Podcast10021.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	                	} else {
	                    	// The work is done by SetRingtoneService, which reports back by
	                    	// broadcast to SetRingtoneReceiver.
	                    	Intent intent = new Intent(Podcast10021.this, SetRingtoneService.class);
	                        intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", item);
	                        intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                        intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", ringToneType);
	                        // now start our background task
	                        startService(intent);
	                	}
                	}
                } else {
                    Toast.makeText(Podcast10021.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Podcast10021.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeLabel throws for any type other than alarm, notification and
            // ringtone, so only those three may be passed.
            String typeLabel = getRingtoneTypeLabel(ringToneType);
            String errorMsg = getString(R.string.unable_to_set_no_external_storage, typeLabel);
            Toast.makeText(Podcast10021.this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Start Playlist loading in the background if necessary
     * 
     */
    private void loadPlaylistIfStale (long maxAge) {
    	// The playlist manager compares the stored list's age with maxAge and answers with a
    	// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
    	Intent intent = new Intent("teldedor.burundiradio.Podcast10021.PlaylistManager.action.LOAD", null,
    			this, Podcast10021_PlaylistManager.class);
    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
    }

    /**
     * Create our list view and show the playlist content.
     */
    void refreshListView (ListView lv) {
        // Does nothing when lv is null; otherwise it updates the adapter attached to this
        // activity's list.
        if (lv != null) {
            // The first call creates the adapter; later calls swap in the current playlist and
            // only replace the cache service when one is bound, so a null service never overwrites
            // a set one.
            if (getListAdapter() == null) {
                setListAdapter(new Podcast10021$EpisodeAdapter(Podcast10021.this, playlist, audioCacheService, 
                        R.layout.podcast_list_row_podcast10021));
            } else {
            	Podcast10021$EpisodeAdapter adapter = (Podcast10021$EpisodeAdapter)getListAdapter();
            	if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        adapter.setAudioCacheService(audioCacheService);
                    }
            	}
            }

            // Restores the scroll position saved by savePlaybackState; without saved values the
            // list starts at the top, row 0 with offset 0.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView recreatedListView = getListView();
                recreatedListView.setSelectionFromTop(listIndex, listTop);
            }
            // When a sync is requested, track 0 starts if the service is stopped, or is paused on
            // another playlist; the flag is only cleared once a service is bound, so an unbound
            // call retries on the next refresh.
            if (needsSync) {
                if (playlist != null) {
                    if (audioService != null) {
                        Playlist audioServicePlaylist = audioService.getPlaylist();
                        boolean showingAudioServicePlaylist = playlist.isSamePlaylist(audioServicePlaylist);
                        if (audioService.isStopped()) {
                            playTrack(0);
                        } else if (audioService.isPaused() && !showingAudioServicePlaylist) {
                        	playTrack(0);
                        }
                        needsSync = false;
                    }
                }
            }
        }
    }

    /**
     * Stores the text for onSaveInstanceState and shows it in the title view, which is looked up
     * lazily and reset in onStop and playTrack.
     */
    void setStatusText (String text) {
    	statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Checks whether the cache file of the given uri exists.
     */
    boolean cacheFileExists (String uri) {
        // False when the cache service is unbound or the URI is null or empty; otherwise the
        // service's cache path for the URI is checked on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Hands a new playlist to the audio service and keeps the track it is playing selected.
     */
    void syncServicePlaylist (Playlist newPlaylist) {
        // Nothing happens while the service is unbound or the new playlist is null.
        if (audioService != null && newPlaylist != null) {
            Playlist theCurrentPlaylist = audioService.getPlaylist();
            if (theCurrentPlaylist != null) {
                // When the service plays a list other than the shown one, the new list only
                // replaces it if it is the same playlist; otherwise the method returns and the
                // service keeps its own list.
                if (!theCurrentPlaylist.matches(playlist)) {
                    if (!theCurrentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept if its item is still the service's current item;
                    // otherwise the current item is looked up in the new list by item, then by
                    // URI, and stays -1 if absent.
                    int pos = theCurrentPlaylist.getCurrentIndex();
                    if ((pos == -1) || !AudioItem.isSame(theCurrentPlaylist.getItem(pos), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            pos = newPlaylist.indexOf(currentItem);
                            if (pos == -1) {
                                pos = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            pos = -1;
                        }
                    }
                    // An invalid position, such as -1, leaves the new list's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(pos)) {
                        newPlaylist.setCurrentIndex(pos);
                    }
                }
                // Whenever the service already had a playlist, its repeat mode wins over the one
                // set on the new list.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            // A service without a playlist also receives the new list.
            audioService.setPlaylist(newPlaylist);
            audioService.setPlayerType(2);
        }
    }

    
    /**
     * Set our repeat mode to the selected state
     * 
     * @param mode
     */
    private void setRepeatMode (RepeatMode mode, String title) {
        // The mode goes to the service, the shown playlist and the shared preferences, so it
        // persists across restarts.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.SoundBoardActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }
        // A null or empty title means no toast, which is how the options menu path changes the
        // mode silently.
        if (title != null && title.length() > 0) {
	        if (title != null && title.length() > 0) {
	        	// The toast is created once and reused, so each new mode text replaces the
	        	// previous one.
	        	if (toast == null) {
	        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        	}
	        	if (toast != null) {
			        toast.setText(title);
			        toast.show();
	        	}
	        }
        }
    }

    /**
     * Tell our audio service to play the track specified by trackNo.
     * @param trackNo The track no to be played. Must be a valid track no between 0 and the 
     * max track no.
     */
	final void playTrack (int trackNo) {
		
		// The index is set before the playlist is handed to the service, so playback starts at
		// this track.
		if (playlist != null) {
			playlist.setCurrentIndex(trackNo);
		}
		
	    // Assumes an adapter is attached; the item is fetched from the adapter with the track
	    // index.
	    AudioItem item = (AudioItem)getListAdapter().getItem(trackNo);
	    if (item != null) {
	        // Without a bound service nothing plays, though the playlist's current index has
	        // already moved.
	        if (audioService != null) {
	            // send an intent with our player requests to the service
	            audioService.setPlaylist(playlist);
	            audioService.setPlayerType(2);
	            audioService.setContinuous(true);
	            Intent intent = new Intent(audioService.getPlayAction(), null, Podcast10021.this, audioService.getClass());
	            intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", trackNo);
	            if (audioCacheService != null) {
		            // A negative resume position means none is stored, so SEEK_TO is left out and
		            // playback starts at the beginning.
		            int resumePosition = audioCacheService.getResumePosition(item.getUri());
		            if (resumePosition >= 0) {
		                intent.putExtra("teldedor.burundiradio.extra.SEEK_TO", resumePosition);
		            }
	            }
	            startService(intent);
	            // erase old title view reference
	            trackTitleView = null;
	            // Binding with the play intent marks bindingInProgress, which also stops
	            // startAndBindAudioService from binding a second time.
	            if (! audioServiceBound) {
	                bindingInProgress = true;
	                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	            }
	        }
	    }
	}

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int ringToneType) {
        String label = null;
        switch (ringToneType) {
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringToneType);
        }
		return label;
	}

    /**
     * Start expanding the stored playlist
     * 
     */
	final void expandPlaylist () {
    	// Builds an empty playlist, publishes it as the manager's current list and asks the
    	// manager to fill it from the resource arrays and save it afterwards; PLAYLIST_EXPANDED or
    	// ERROR later hides the spinner.
    	Intent intent = new Intent("teldedor.burundiradio.Podcast10021.PlaylistManager.action.EXPAND", null,
	            getApplicationContext(), Podcast10021_PlaylistManager.class);
        Playlist newPlaylist =
        		new PlaylistBuilder(Podcast10021.this)
        		.setName("Podcast10021/podcast_playlist_400697_215647_10021")
        		.setExpandMode(PlaylistExpandMode.MANUAL)
        		.setShuffleMode(getShuffleMode())
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner("teldedor.burundiradio.Podcast10021_Episode").build();
        // If the builder returns null the user is told and the existing playlist is redisplayed
        // instead.
        if (newPlaylist != null) {
        	Podcast10021_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast10021_track_files);
	    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast10021_track_titles);
	    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast10021_track_descriptions);
	    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast10021_track_types);
	    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
	    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // try it with the current playlist
            ListView lv = getListView();
            refreshListView(lv);
        }
	}

    /**
     * Get a shuffle mode we can use.
     * 
     * @return
     */
	final ShuffleMode getShuffleMode () {
    	// The local starts as SEQUENTIAL, so every call returns SEQUENTIAL as written.
    	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    	if (shuffleMode == null) {
    		if (playlist != null) {
    			shuffleMode = playlist.getShuffleMode();
    		} else {
    			if (audioService != null) {
    				shuffleMode = audioService.getShuffleMode();
    			} else {
    				shuffleMode = ShuffleMode.SEQUENTIAL;
    			}
    		}
    	}
		return shuffleMode;
	}

    /**
     * Make sure we save list position and player state.
     */
    private void savePlaybackState () {
        // Records the first visible row and its pixel offset from the top; with no rows the offset
        // is 0. refreshListView reads both back.
        ListView lv = getListView();
        int listIndex = lv.getFirstVisiblePosition();
        View rowView = lv.getChildAt(0);
        int listTop = (rowView == null) ? 0 : rowView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
                editor.commit();
            }
        }
    }

	/**
     * Determine whether the playlist we are currently using is the one currently playing.
     * @return true if it is the playlist currently playing, false otherwise
     */
	final boolean isPlayingThisPlaylist () {
		// False while the service is unbound or no playlist is shown.
		return (audioService != null)
				&& (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Build an intent that shares the song that is currently playing
	 * 
	 * @return
	 */
    private Intent createShareIntent () {
        String nowPlaying = "";
    	// While the service is active its now-playing text is used unless it is the no_track
    	// placeholder, and the current item's URI is appended after a space.
    	if (audioService != null && audioService.isActive()) {
    		String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0) {
                if (! trackTitle.equals(getString(R.string.no_track))) {
                	nowPlaying = getString(R.string.listening_to, trackTitle);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
    	}  else {
			if (playlist != null) {
				int currentTrack = playlist.getCurrentIndex();
				// An index of -1 means no current track, leaving the text empty.
				if (currentTrack != -1) {
		            AudioItem item = playlist.getCurrentItem();
		            nowPlaying = buildNowPlayingText(item);
				}
			}
    	}
		// An empty text falls back to listening to the app name.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
		}
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return sendIntent;
	}
	
	/**
	 * With a refresh item the spinner shows at once; without one the wish is kept in
	 * refreshInProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
	
	/**
	 * Always clears refreshInProgress, so a pending spinner is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * The intent only carries the file name, so the playlist to save is published through the
	 * manager's static holder first.
	 */
	final void savePlaylist() {
    	Intent intent = new Intent("teldedor.burundiradio.Podcast10021.PlaylistManager.action.SAVE", null,
	            Podcast10021.this, Podcast10021_PlaylistManager.class);
    	intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME",	PLAYLIST_FILENAME);
	    Podcast10021_PlaylistManager.setCurrentPlaylist(playlist);
	    startService(intent);
    }
    
    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed; onStop clears both flags when
     * it unbinds.
     */
    final void startAndBindAudioService() {
        if (!audioServiceBound && !bindingInProgress) {
            bindingInProgress = true;
            Intent startIntent = new Intent("teldedor.burundiradio.audio.action.START", null,
            		Podcast10021.this,
            		AudioService.class);
            startIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ////////////////////////////////////////////////////////////////////
    // Activity Callbacks:

    @Override
    public void onBackPressed () {
        // The hook runs before super, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Here we want to be notified when some of our buttons are clicked.
     */
    @Override
    public void onClick (View v) {

        if (v != null) {
            int viewId = v.getId();

            // Play resumes at the playlist's current index, or at 0 without a playlist.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // send an intent with our player requests to the service
                    audioService.setPlaylist(playlist);
	                audioService.setPlayerType(2);
                    Intent intent = new Intent(audioService.getPlayAction(), null, Podcast10021.this, audioService.getClass());
                    int index = ((playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", index);
                    intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
                    startService(intent);
	                Analytics.trackEvent("Podcast", "Play", "Podcast10021");
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, Podcast10021.this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Podcast10021.this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
            	// If the service plays this list it moves to the previous track; otherwise only
            	// the shown list's current index moves and the adapter redraws the highlight.
            	boolean playingThisPlaylist = isPlayingThisPlaylist();
                if (playingThisPlaylist) {
                    // we move to the prev track if there is any
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Podcast10021.this, audioService.getClass());
                    startService(intent);
                } else {
                	if (playlist != null) {
                		playlist.moveToPrevious();
        	            BaseAdapter adapter = (BaseAdapter)getListAdapter();
        	            if (adapter != null) {
        	            	adapter.notifyDataSetChanged();
        	            }
                	} else {
                        Toast.makeText(Podcast10021.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
                }
            } else if (viewId == R.id.next) {
            	// Mirrors the previous button, with the move recorded as a manual skip.
            	boolean playingThisPlaylist = isPlayingThisPlaylist();
                if (playingThisPlaylist) {
                    // we move to the next track if there is any
                    Intent intent = new Intent(audioService.getNextAction(), null, Podcast10021.this, audioService.getClass());
                    startService(intent);
                } else {
                	if (playlist != null) {
                        playlist.moveToNext(SkipReason.MANUAL);
        	            BaseAdapter adapter = (BaseAdapter)getListAdapter();
        	            if (adapter != null) {
        	            	adapter.notifyDataSetChanged();
        	            }
                	} else {
                        Toast.makeText(Podcast10021.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
            	ShuffleMode shuffleMode = getShuffleMode();
            	if (shuffleMode == ShuffleMode.SEQUENTIAL) {
            		shuffleMode = ShuffleMode.SHUFFLE;
	                CharSequence text = getString(R.string.audio_shuffle_is_on);
            	} else {
            		shuffleMode = ShuffleMode.SEQUENTIAL;
	                CharSequence text = getString(R.string.audio_shuffle_is_off);
            	}
            } else if (viewId == R.id.indicator_repeat_box) {
                // The current mode comes from the playlist, else the service, else OFF, and cycles
                // OFF to ONE_TRACK to ALL_TRACKS to OFF with a toast for each step.
                RepeatMode repeatMode = (playlist != null) ? playlist.getRepeatMode() : (audioService != null) ? audioService.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Dispatches on the menu group; the item id is the list position.
     */
    @Override
    public boolean onContextItemSelected (android.view.MenuItem item) {

        boolean handled = false;
        // The item id is the list position set as item id in onCreateContextMenu.
        int listIndex = item.getItemId();
        
        if (listIndex != -1) {

            // track index from the list position
            int trackNo = listIndex + playlistOffset;
            // The group id tells which action was chosen; the track index is the list position
            // plus playlistOffset.
            int groupId = item.getGroupId();

            switch (groupId) {

            // Groups 1 to 3 only act when their flag is set but count as handled either way.
            case 1: // Ringtone
                if (ringtoneMenuEnabled) {
	                setItemAsRingtone(trackNo, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;

            case 2: // Notification
                if (notificationMenuEnabled) {
	                setItemAsRingtone(trackNo, RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;

            case 3: // Alarm
                if (alarmMenuEnabled) {
	                setItemAsRingtone(trackNo, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;

            // Shares the selected track's description and URI through an ACTION_SEND text intent.
            case CONTEXT_MENU_SHARE_GROUP_ID: // Share
            	if (shareMenuEnabled) {
	                Intent sendIntent = null;
	                if (playlist != null) {
			            AudioItem audioItem = playlist.getItem(trackNo);
			            if (audioItem != null) {
			                String shareSubject = buildNowPlayingText(audioItem);
			                if (shareSubject.length() == 0) {
				    			shareSubject = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));
			                }
			                sendIntent = new Intent();
			                sendIntent.setAction(Intent.ACTION_SEND);
			                sendIntent.setType("text/plain");
			                sendIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
			            } else {
			                Toast.makeText(Podcast10021.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			            }
	                } else {
	                    Toast.makeText(Podcast10021.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	                if (sendIntent != null) {
	                    startActivity(sendIntent);
	                }
            	}
                handled = true;
                break;

            // Stores the item and shows the progress dialog; onPrepareDialog then starts loading
            // its info.
            case 6: // Show Track Info
            	if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackNo);
                    if (audioItem != null) {
                    	audioItem.getType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(GET_INFO_DIALOG_ID);
                    }
            	}
                handled = true;
                break;

            // A bound cache service is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
            // true is sent, and AudioCacheServiceReceiver starts playback once the file is cached.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID: // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackNo);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                        	Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null,
                        			getApplicationContext(), AudioCacheService.class);
                        	intent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
                        	intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
                        	startService(intent);
                        }
    	                Analytics.trackEvent("Podcast", "Play", "Podcast10021");
                    }
            	}
            	handled = true;
            	break;

            // Same as download-and-play but without autoplay.
            case CONTEXT_MENU_DOWNLOAD_GROUP_ID: // Download
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackNo);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                        	Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null,
                        			getApplicationContext(), AudioCacheService.class);
                        	intent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
                        	intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
                        	startService(intent);
                        }
                    }
            	}
            	handled = true;
            	break;

            // Cancelling needs a bound cache service; otherwise the selection is ignored.
            case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(trackNo);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
            	}
            	handled = true;
            	break;

            // Streaming and playing both go through playTrack; the service decides how the item is
            // fetched.
            case CONTEXT_MENU_STREAM_GROUP_ID: // Stream
                playTrack(trackNo);
                Analytics.trackEvent("Podcast", "Play", "Podcast10021");
            	handled = true;
            	break;

            case CONTEXT_MENU_PLAY_GROUP_ID: // Play
                playTrack(trackNo);
                Analytics.trackEvent("Podcast", "Play", "Podcast10021");
            	handled = true;
            	break;

            // Pause only applies when the service plays this list and the chosen track is its
            // current one.
            case CONTEXT_MENU_PAUSE_GROUP_ID: // Pause
                if (audioService != null) {
                	if (playlist != null) {
                		Playlist audioServicePlaylist = audioService.getPlaylist();
                		if (playlist.isSamePlaylist(audioServicePlaylist)) {
                			if (playlist.isCurrentIndex(trackNo)) {
                	            audioService.setPlayerType(2);
                                audioService.setContinuous(true);
                                Intent intent = new Intent(audioService.getPauseAction(), null, Podcast10021.this, audioService.getClass());
                                startService(intent);
		                	}
            			}
            		}
            	}
            	handled = true;
            	break;

            case CONTEXT_MENU_STOP_GROUP_ID: // Stop
                if (audioService != null) {
                	if (playlist != null) {
                		Playlist audioServicePlaylist = audioService.getPlaylist();
                		if (playlist.isSamePlaylist(audioServicePlaylist)) {
                			if (playlist.isCurrentIndex(trackNo)) {
                	            audioService.setPlayerType(2);
                                audioService.setContinuous(true);
                	            Intent intent = new Intent(audioService.getStopAction(), null, Podcast10021.this, audioService.getClass());
                	            startService(intent);
		                	}
            			}
            		}
            	}
            	handled = true;
            	break;

            // For the current track of the playing list the service seeks to 0 and the stored
            // resume position is reset; for any other track only the resume position is reset,
            // which needs the cache service.
            case CONTEXT_MENU_REWIND_GROUP_ID: // Rewind
                if (audioService != null) {
                	boolean changed = false;
                	if (playlist != null) {
                		Playlist audioServicePlaylist = audioService.getPlaylist();
                		if (playlist.isSamePlaylist(audioServicePlaylist) && playlist.isCurrentIndex(trackNo)) {
            	            audioService.setPlayerType(2);
                            audioService.setContinuous(true);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getItemUri(trackNo), 0);
                            }
                            changed = true;
    	                } else {
                            if (audioCacheService != null) {
                                audioCacheService.setResumePosition(playlist.getItemUri(trackNo), 0);
                                changed = true;
                            }
                        }
                    	// The list only redraws when a position was actually changed.
                    	if (changed) {
    			            BaseAdapter adapter = (BaseAdapter)getListAdapter();
    			            if (adapter != null) {
    			            	adapter.notifyDataSetChanged();
    			            }
    		            }
            		}
            	}
            	handled = true;
            	break;

            // Deletion of the cached file is reported back by a DELETED broadcast, which shows a
            // toast.
            case CONTEXT_MENU_DELETE_GROUP_ID: // Delete
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(trackNo);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.delete(audioItem.getUri());
                        } else {
                        	Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null,
                        			getApplicationContext(), AudioCacheService.class);
                        	intent.putExtra("teldedor.burundiradio.extra.FROM_URI", audioItem.getUri());
                        	startService(intent);                        	
                        }
                    }
            	}
            	handled = true;
            	break;

            default:
            	handled = super.onContextItemSelected(item);
                break;
            }
        } else {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * When this is called we have to set the list view and bind it to our adapter.
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        // The content view must be set before getListView and findViewById are used below.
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

        // register the list view for context menus
        ListView lv = getListView();
        // Long presses on list rows now call onCreateContextMenu.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.podcast10021_background_image);
        }

        boolean isGettingInfo = false;

        // Restores track info and refresh state; a saved track info item means its info was still
        // loading.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
            	isGettingInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setStatusText stores the text again and shows it in the title view.
            if (statusText != null) {
                setStatusText(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsSync = false;

        /*
         * Load or build the playlist unless the playlist manager is already busy with it.
         */
        if (! (Podcast10021_PlaylistManager.isLoadingOrExpanding(this))) {
        	// For expandable resources the stored playlist is loaded, and the list is shown when
        	// PLAYLIST_LOADED arrives. The maximum age is one day,
        	// or 0 while the track info dialog was showing or loading.
        	playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10021_track_types, R.array.Podcast10021_track_files);
        	// Expandable lists show nothing until the manager broadcasts PLAYLIST_LOADED or
        	// PLAYLIST_NOT_LOADED.
        	if (playlistExpandable) {
        		needsRefreshAction = true;
            	long maxAge = DateUtils.DAY_IN_MILLIS;
            	loadPlaylistIfStale(((showingTrackInfo || isGettingInfo) ? 0 : maxAge));
        	} else {
	            // A non-expandable list is built directly from the resource arrays and shown at
	            // once.
	            playlist =
	            		new PlaylistBuilder(Podcast10021.this)
	            		.setName("Podcast10021/podcast_playlist_400697_215647_10021")
	            		.setTracks(Podcast10021.this, R.array.Podcast10021_track_files,
	            				R.array.Podcast10021_track_titles, R.array.Podcast10021_track_descriptions,
	            				R.array.Podcast10021_track_types)
	            		.setExpandMode(PlaylistExpandMode.MANUAL)
	            		.setShuffleMode(getShuffleMode())
	            		.setRepeatMode(RepeatMode.OFF)
	            		.setOwner("teldedor.burundiradio.Podcast10021_Episode").build();
        	
	            refreshListView(lv);
			}
        } else {
        	// While the manager is busy, a fresh start computes expandability itself; a restore
        	// keeps the saved flags.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Podcast10021_track_types, R.array.Podcast10021_track_files);
				needsRefreshAction = playlistExpandable;
            }
        	// The spinner reflects an expansion still running in the manager.
        	if (Podcast10021_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
        // Set the hardware buttons to control the volume of the media stream - because we may
        // control the music player.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHooks.attachRootLayout(this, (LinearLayout)findViewById(R.id.contentLayout));
        // At the end of onCreate make sure the theme is set up
        ActivityTheme.apply(this);

        // The window manager's default display gives the current rotation.
        Display display = ((android.view.WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }

    }

    /**
     * Builds the context menu of a track from its cache and playback state.
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo aMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The list position becomes the track index by adding playlistOffset.
        int listIndex = aMenuInfo.position;
        int trackNo = listIndex + playlistOffset;
        // For an invalid index no items are added at all, not even share.
        if (playlist != null && playlist.isValidIndex(trackNo)) {
	        AudioItem item = playlist.getItem(trackNo);
	        if (item != null) {
	            menu.setHeaderTitle(item.getTitle());
	        } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	        // Every track action needs a bound cache service; without it only share can appear.
	        if (audioCacheService != null) {
		        // First branch: downloadable remote items not yet cached. Second branch: local,
		        // non-downloadable or cached items.
		        if (item != null && item.isDownloadable() && !item.isLocalFile() && !audioCacheService.isCached(item.getUri())) {
		        	
	            	if (showDownloadOptions) {
		            	String url = item.getUri();
		            	CacheState cacheState;
		            	// Downloading is offered unless the item is queued, downloading,
		            	// downloaded or playing; download-and-play is also hidden while it
		            	// streams.
		            	boolean isDownloadable = 
    	                    (audioCacheService != null)
    	                    && ((cacheState = audioCacheService.getCacheState(url)) != CacheState.QUEUED)
    	                    && (cacheState != CacheState.DOWNLOADING)
    	                    && (cacheState != CacheState.DOWNLOADED)
    	                    && (cacheState != CacheState.PLAYING);
	            		if (isDownloadable) {
	            			if (audioCacheService.getCacheState(item.getUri()) != CacheState.STREAMING) {
				            	menu.add(
					            		CONTEXT_MENU_DOWNLOAD_AND_PLAY_GROUP_ID,
					            		aMenuInfo.position, ContextMenu.NONE,
					            		R.string.audio_context_menu_download_and_play);
	            			}
					        menu.add(
						            CONTEXT_MENU_DOWNLOAD_GROUP_ID,
						            aMenuInfo.position, ContextMenu.NONE,
						            R.string.audio_context_menu_download);
	            		}
			        }

	            	{
	    	        	String url = item.getUri();
	    	            // Cancel is offered only while a download is running.
	    	            boolean isCancelable =
	    	            		(audioCacheService != null)
	    	                    && (audioCacheService.getCacheState(url) == CacheState.DOWNLOADING);
	    	            if (isCancelable) {
	    			        menu.add(
	    			            CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID,
	    			            aMenuInfo.position, ContextMenu.NONE,
	    			            R.string.audio_context_menu_cancel_download);
	    	            }
	            	}
	            	
	            	String url = item.getUri();
	            	CacheState streamState;
		            // Streaming is offered unless the item is already streaming, downloading,
		            // downloaded or playing.
		            boolean isStreamable = 
		            		(audioCacheService != null)
		                    && ((streamState = audioCacheService.getCacheState(url)) != CacheState.STREAMING)
		                    && (streamState != CacheState.DOWNLOADING)
		                    && (streamState != CacheState.DOWNLOADED)
		                    && (streamState != CacheState.PLAYING);
		            if (isStreamable) {
			        	menu.add(
				            CONTEXT_MENU_STREAM_GROUP_ID,
				            aMenuInfo.position, ContextMenu.NONE,
				            R.string.audio_context_menu_stream);
		            }
	
		            // Pause needs the chosen track to be the current one of the playing list and
		            // the service to be playing; stop needs playing or paused, and rewind a
		            // position above 0.
		            boolean playingPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		            boolean isPlayable = playingPlaylist && playlist.isCurrentIndex(trackNo);
		            if (isPlayable && audioService.isPlaying()) {
			            // enable pause
				        menu.add(
				            CONTEXT_MENU_PAUSE_GROUP_ID,
				            aMenuInfo.position, ContextMenu.NONE,
				            R.string.audio_context_menu_pause);
		            }
		            if (isPlayable && (audioService.isPlaying() || audioService.isPaused())) {
		                // enable stop and rewind
				        menu.add(
				            CONTEXT_MENU_STOP_GROUP_ID,
				            aMenuInfo.position, ContextMenu.NONE,
				            R.string.audio_context_menu_stop);
	                    if ((audioService != null) && (audioService.getPosition() > 0)) {
					        menu.add(
					            CONTEXT_MENU_REWIND_GROUP_ID,
					            aMenuInfo.position, ContextMenu.NONE,
					            R.string.audio_context_menu_rewind);
	                    }
		            } else if (audioCacheService.getResumePosition(item.getUri()) > 0) {
				        menu.add(
				            CONTEXT_MENU_REWIND_GROUP_ID,
				            aMenuInfo.position, ContextMenu.NONE,
				            R.string.audio_context_menu_rewind);
		            }
		            
		        } else {

		            boolean playingPlaylist = (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()));
		            boolean isPlayable = playingPlaylist && playlist.isCurrentIndex(trackNo);
		            // In this branch the playlist's own player state decides which playback items
		            // appear.
		            PlaybackState state = playlist.getPlayerState();
		            // Play is offered unless this is the current track of the playing list and it
		            // is already playing.
		            if (!isPlayable || (state != PlaybackState.Playing)) {
			            // add play option
				        menu.add(
				            CONTEXT_MENU_PLAY_GROUP_ID,
				            aMenuInfo.position, ContextMenu.NONE,
				            R.string.audio_context_menu_play);
		            }
		            if (isPlayable) {
					   // Pause also covers the preparing state, so a track being prepared can be
					   // paused.
					   if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
					       // add pause option
					        menu.add(
					            CONTEXT_MENU_PAUSE_GROUP_ID,
					            aMenuInfo.position, ContextMenu.NONE,
					            R.string.audio_context_menu_pause);
					   }
					   if (state != PlaybackState.Stopped) {
				            // add stop option
				            menu.add(
					            CONTEXT_MENU_STOP_GROUP_ID,
					            aMenuInfo.position, ContextMenu.NONE,
					            R.string.audio_context_menu_stop);
					   }
			           if ((audioService != null) && (audioService.getPosition() > 0)) {
					        menu.add(
					            CONTEXT_MENU_REWIND_GROUP_ID,
					            aMenuInfo.position, ContextMenu.NONE,
					            R.string.audio_context_menu_rewind);
			           }
					} else if (audioCacheService.getResumePosition(item.getUri()) > 0) {
	                    // add rewind option
				        menu.add(
				            CONTEXT_MENU_REWIND_GROUP_ID,
				            aMenuInfo.position, ContextMenu.NONE,
				            R.string.audio_context_menu_rewind);
				    }
		            
		            // add delete option
		            if (item != null && audioCacheService.isCached(item.getUri())) {
		                menu.add(
		                    CONTEXT_MENU_DELETE_GROUP_ID,
		                    aMenuInfo.position, ContextMenu.NONE,
		                    R.string.audio_context_menu_delete);
		            }

	            }
	        }
	        
	        // Share is added to every valid track's menu while sharing is enabled.
	        if (shareMenuEnabled) {
		        // add share option
		        menu.add(
		            CONTEXT_MENU_SHARE_GROUP_ID,
		            aMenuInfo.position, ContextMenu.NONE,
		            R.string.audio_context_menu_share);
	        }
        }
    }

    /**
     * Creates the error, track info and progress dialogs.
     */
    @Override
    protected Dialog onCreateDialog (int id) {
        
        Dialog dialog;
        
        // Managed dialogs are created once per id and reused; onPrepareDialog refreshes their
        // content before each display.
        switch (id) {
       	case DIALOG_ERROR:
       		dialog = DialogFactory.createDialog(this);
       		break;
        case INFO_DIALOG_ID:
            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
            // fields.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(
                                    android.R.string.ok, 
                                    new Podcast10021$TrackInfoOkListener(
                                            this))
                                .setOnCancelListener(
                                    new Podcast10021$TrackInfoCancelListener(
                                            this))
                                .create();            
            break;
        case GET_INFO_DIALOG_ID:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new ProgressCancelListener(this));
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Here we create our options menu.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        // When the share provider is disabled its item is removed; otherwise its intent is built
        // now from the current playback.
        if (shareProviderEnabled) {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
		        if (shareActionProvider != null) {
			        shareActionProvider.setShareHistoryFileName("share_history.xml");
			        shareActionProvider.setShareIntent(createShareIntent());
		        }
	        }
        } else {
        	menu.removeItem(R.id.share);
        }

        ThemeHelper.inflateMenu(inflater, menu);

        // The refresh item stays only for expandable lists, and a spinner requested before the
        // menu existed is shown now.
        if (needsRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshInProgress) {
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task and releases our references.
     */
    @Override
    protected void onDestroy () {

        ActivityHooks.onDestroy(this);

        super.onDestroy();

        // Cancels a running track info task and drops references to the task, the item and the
        // service.
        if (infoTask != null) {
        	infoTask.cancel(true);
        	infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Clears both drawables so the background bitmap is no longer referenced by the view.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    /**
     * If the user selects a track, we open the episode screen for it.
     */
    @Override
    protected void onListItemClick (ListView lv, View v, int position, long id) {
        // The episode screen receives only the index; the playlist itself is handed over through
        // the manager's static holder.
        int trackNo = position + playlistOffset;
        if (trackNo >= 0) {
            Intent intent = new Intent(Podcast10021.this, Podcast10021_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackNo);
            Podcast10021_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityHooks.perform(this, new StartActivityAction(this, intent));
        }
        super.onListItemClick(lv, v, position, id);
    }

    /**
     * Handles the option menu items.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {

        boolean handled = false;
        int id = item.getItemId();

         if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, Podcast10021.this, audioService.getClass());
                startService(intent);
            }
            handled = true;
	    } else if (id == R.id.preferences) {
	        startActivity(new Intent(Podcast10021.this, PodcastPreferences.class));
		    handled = true;
	    } else if (id == R.id.refresh) {
	        // The scroll position is saved first, so the list can return to it when the expanded
	        // playlist is shown.
	        savePlaybackState();
	    	expandPlaylist();
        	Analytics.trackEvent("Podcast", "Refresh", "Podcast10021");
	        Analytics.logEvent("Podcast", "Refresh", null);
		    handled = true;
	    } else if (id == R.id.share) {
	    	Intent sendIntent = createShareIntent();
	    	startActivity(sendIntent);
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
        	ShuffleMode shuffleMode = ShuffleMode.SHUFFLE;
        } else if (id == R.id.shuffle_mode_off) {
        	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        } else if (id == R.id.repeat_mode_off) {
        	// The menu changes repeat mode without a toast and only when a playlist is shown.
        	if (playlist != null) {
	            setRepeatMode(RepeatMode.OFF, null);
	            handled = true;
        	}
        } else if (id == R.id.repeat_mode_single) {
        	if (playlist != null) {
	            setRepeatMode(RepeatMode.ONE_TRACK, null);
	            handled = true;
        	}
        } else if (id == R.id.repeat_mode_all) {
        	if (playlist != null) {
	            setRepeatMode(RepeatMode.ALL_TRACKS, null);
	            handled = true;
        	}
        } else if (id == R.id.goto_current_track) {
        	if (playlist != null) {
                if (audioService != null) {
            		boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	            	int playingTrack = playlist.getCurrentIndex();
		            // The episode screen only opens when the service plays this list and it has a
		            // current index; these are the same checks onPrepareOptionsMenu uses to show
		            // the item.
		            if (playingThisPlaylist && (playingTrack != -1)) {
		            	Intent intent = new Intent(this, Podcast10021_Episode.class);
		            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			intent.putExtra("TRACK_INDEX", playingTrack);
		    			Podcast10021_PlaylistManager.setCurrentPlaylist(playlist);
		    			startActivity(intent);
		            } else {
		                Toast.makeText(Podcast10021.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		            }
                } else {
	                Toast.makeText(Podcast10021.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
        	} else {
                Toast.makeText(Podcast10021.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        	}
        	handled = true;
        }
        // Items not handled above go to the theme helper, then to super.
        handled = (handled || ThemeHelper.handleItem(this, item));

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /**
     * In the on pause method we save the list position and the player state.
     */
    @Override
    protected void onPause () {
		ActivityHooks.onPause(this);
        super.onPause();

        // Scroll position and player state are saved on every pause, so refreshListView can
        // restore them.
        savePlaybackState();
        
        retainingConfig = false;

    }
    
    /**
     * Fills the track info dialog or starts loading the track info.
     */
    @Override
    protected void onPrepareDialog (int id, Dialog dialog) {
        
        super.onPrepareDialog(id, dialog);
        
        if (id == INFO_DIALOG_ID) {
            // The fields are filled from the loaded info or from restored instance state before
            // the dialog is shown.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            textView.setText(trackTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    // Each optional field shows or hides its heading, divider line and text
                    // together, depending on whether the text is non-empty.
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View spacer = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    spacer = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    spacer = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    spacer = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    spacer = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted rather than run directly, so it executes after this
                                // preparation has returned.
                                scrollView.post(new Podcast10021$TrackInfoScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (spacer != null) {
                            spacer.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == GET_INFO_DIALOG_ID) {
            // we create here a background task to load our track info
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams load their info remotely from the stream URI.
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    ShowInfoCallback callback = new ShowInfoCallback(this, item);
                    RemoteTrackInfoLoader task = new RemoteTrackInfoLoader(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Podcast10021$TrackInfoCallback callback = new Podcast10021$TrackInfoCallback(this, item);
                    // Assets are opened through the playlist folder, for example folder "audio"
                    // and URI "a.mp3" give "audio/a.mp3".
                    if (item.isAsset()) {
                    	MetadataLoader task = new MetadataLoader(callback);
                        infoTask = task;
                        try {
                        	String from = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                        	if (folder != null && !"".equals(folder)) {
                        		from = folder + "/" + from;
                        	}
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(from);
                            task.execute(assetFileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(
                                        new Podcast10021$TrackInfoErrorRunnable(
                                                this,
                                                item));
                            }
                        }
                    } else {
                    	// Other items load their info remotely by URI.
                    	RemoteInfoTask task = new RemoteInfoTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item the null-item runnable is posted and the failure is logged.
                if (mainHandler != null) {
                    mainHandler.post(new NullItemRunnable(this));
                }
                Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == DIALOG_ERROR) {
        	DialogFactory.prepareDialog(dialog);
        }
    }
    
    /**
     * Make sure menu items are enabled/disabled according to our states.
     */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
    	// The current-track item is visible only while the service plays this list and it has a
    	// current index.
    	MenuItem item = menu.findItem(R.id.goto_current_track);
    	if (item != null) {
	        if (playlist != null) {
	            if (audioService != null) {
            		boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	            	int playingTrack = playlist.getCurrentIndex();
		            item.setVisible( playingThisPlaylist && (playingTrack != -1) );
	            } else {
	            	item.setVisible(false);
	            }
	        } else {
	        	item.setVisible(false);
	        }
    	}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Only expandable lists are checked: an EXPANDED status triggers a new expansion, SAVED
    	// reloads the list if older than a day, and any other status does nothing.
    	if (playlistExpandable) {
    		ActivityHooks.onRestart();
    		PlaylistStatus status = Podcast10021_PlaylistManager.getStoredStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
                long maxAge = DateUtils.DAY_IN_MILLIS;
                loadPlaylistIfStale(maxAge);
    		}
    	}
    }
    
    /**
     * Make sure we restore the list state.
     */
    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is applied in onResume, after the list has its adapter.
        listScrollState = savedInstanceState.getParcelable("listState");
    }

    /**
     * In on resume we restore the list state.
     */
    @Override
    protected void onResume () {
        super.onResume();

        // Applied once and cleared, so later resumes keep the user's scroll position.
        if (listScrollState != null) {
            getListView().onRestoreInstanceState(listScrollState);
            listScrollState = null;
        }

		ActivityHooks.onResume(this);
    }

    /**
     * Remember that a configuration change is in progress.
     */
    @Override
    public Object onRetainNonConfigurationInstance () {

        // Marks that a configuration change is under way; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Make sure we keep the data when our orientation changes.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so a following onResume can apply it.
        listScrollState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listScrollState);
        // Only a non-null item is saved; onCreate treats its presence as a track info load still
        // in progress.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // The dialog's scroll offset is saved only while the info dialog is showing.
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        // refreshInProgress is stored under this key and read back under the same key in onCreate.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the services and registers the broadcast receivers.
     */
    @Override
    protected void onStart () {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.applyNavigation(actionBar, themeId);

        // The preferred player type is read on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        startAndBindAudioService();
        
        // bind the audio cache service
        if (! audioCacheBound) {
        	// The connecting flag stops repeated binds while a bind is pending, until onStop
        	// clears it.
        	if (! audioCacheConnecting) {
	        	audioCacheConnecting = true;
	        	Intent cacheIntent = new Intent("teldedor.burundiradio.AudioCache.action.START", null,
		                Podcast10021.this, AudioCacheService.class);
	            bindService(cacheIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
        	}
        }
        
        // Register for our Broadcast receivers
        
        if (audioCacheReceiver == null) {
            // Each receiver is registered with a filter for exactly the actions its onReceive
            // handles.
            IntentFilter audioCacheFilter = new IntentFilter("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED");
            audioCacheFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE");
            audioCacheFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.DELETED");
            audioCacheFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.LOADED");
            audioCacheFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.CANCELLED");
            audioCacheFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
            audioCacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast10021$AudioCacheServiceReceiver(Podcast10021.this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, audioCacheFilter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("teldedor.burundiradio.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast10021$AudioServiceReceiver(Podcast10021.this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioServiceFilter);
            }
        }

        // Register for our SetRingtone Broadcast receivers

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast10021$SetRingtoneReceiver(Podcast10021.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast10021$PlaylistManagerReceiver(Podcast10021.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        
        // start the analytics session
        Analytics.trackScreen(this, "Podcast");

    }

    /**
     * Saves the playlist if needed, unbinds the services and unregisters the receivers.
     */
    @Override
    protected void onStop () {
        super.onStop();

        // An expandable list is saved unless the manager is already saving or expanding it, since
        // an expansion saves on its own.
        if (playlistExpandable && !Podcast10021_PlaylistManager.isSavingOrExpanding(this)) {
    		savePlaylist();
    	}
        
        // The cache load task is cancelled so it does not outlive this start and stop cycle.
        if (cacheLoadTask != null) {
        	cacheLoadTask.cancel(true);
        	cacheLoadTask = null;
        }

        // Unbinds even when a bind is still pending, and clears both flags so onStart binds again.
        if (audioServiceBound || bindingInProgress) {
            unbindService(audioServiceConnection);
            audioServiceBound = false;
            bindingInProgress = false;
        }

        Podcast10021$EpisodeAdapter listAdapter = (Podcast10021$EpisodeAdapter)getListAdapter();
        if (listAdapter != null) {
        	// The adapter drops its cover art task when the activity stops.
        	listAdapter.setCoverArtTask(null);
        }
        
        // Always unbind the audio cache when stopping
        if (audioCacheBound || audioCacheConnecting) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheConnecting = false;
        }
        
        // Each receiver is unregistered and set to null, so the next onStart registers a fresh
        // one.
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

        // Clearing seekBar makes the audio receiver skip position updates until it is set again.
        trackTitleView = null;
        seekBar = null;

		// Clears any spinner and the pending spinner flag before the activity stops.
		hideRefreshProgress();
        
		ActivityHooks.onStop(this);
		
		Analytics.endSession(this);

    }
    
    /**
     * This is called when the user leaves to home screen.<br>
     */
    @Override
    protected void onUserLeaveHint () {
    }

}
