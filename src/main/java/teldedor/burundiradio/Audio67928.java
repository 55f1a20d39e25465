/*
 * The screen for one bundled audio playlist. It lists the tracks, drives the bound audio service
 * with play, pause, stop, previous and next intents, and shows progress, title, and the shuffle
 * and repeat state. The playlist is built directly from string-array resources, or, when those
 * resources are expandable, comes from a JSON file that the playlist manager service loads or
 * rebuilds and reports back through the playlist receiver. onStart binds the audio service and
 * registers the three receivers; onStop saves an expandable playlist, unbinds, unregisters and
 * drops cached views. Shuffle and repeat modes live in shared preferences and are pushed to both
 * the activity's playlist and the service. List position and track-info state survive recreation
 * through preferences and the saved-instance bundle.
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

public class Audio67928 extends SherlockListActivity implements View.OnClickListener {

    private static boolean initialized = true;
    /**
     * One instance serves every activity of this class; what it creates for this activity is
     * passed to ThemeHelper.setup in onCreate.
     */
    private static AdFactory adFactory = new AdFactory();
    /**
     * -1 means no theme chosen yet; onCreate then reads the selected index from ThemeHelper.
     */
    int themeId = -1;
    private PlayerType playMode = PlayerType.STREAM;
    /**
     * Created lazily by showToast and reused for later messages.
     */
    private Toast toast = null;
    /**
     * Read by playTrack and onStart to decide whether to bind; onStop clears it after unbinding.
     */
    boolean serviceConnected = false;
    /**
     * Set from the bind call until onStop, so onStart does not issue a second bindService while a
     * connection is still pending.
     */
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True when the track resources can be expanded by the playlist manager. It decides whether
     * onStop saves and whether onRestart reloads, and it is carried across recreation in the
     * bundle.
     */
    private boolean playlistExpandable;
    boolean timeHidden = false;
    /**
     * Built on the thread that creates the activity, so error runnables posted to it run there
     * after the current method returns.
     */
    private final Handler handler = new Handler();
    private CacheRefreshTask loadTask;
    SeekBar seekBar;
    private Audio67928$AudioServiceReceiver audioReceiver;
    private Audio67928$SetRingtoneReceiver ringtoneReceiver;
    private Audio67928$PlaylistManagerReceiver playlistReceiver;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    private boolean retainingInstance;
    /**
     * Null until the options menu is built, and null whenever the refresh entry is removed;
     * spinner requests made while it is null are kept in startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Decides whether the refresh entry stays in the options menu; onCreate sets it for expandable
     * playlists, and the bundle preserves it.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request that arrived before the refresh item existed; onCreateOptionsMenu
     * replays it.
     */
    private boolean startProgressWhenReady;
    CoverArtTask coverArtTask;
    /**
     * The track whose info the loading dialog is fetching. It is saved in the bundle, so a
     * recreated activity treats the lookup as still in progress.
     */
    AudioItem pendingItem;
    /**
     * When set, refreshList may start track 0 once a playlist and the service are both present; it
     * is cleared after that check.
     */
    boolean reloadPending;
    /**
     * Added to list positions to get playlist indices, and subtracted again when scrolling to a
     * playlist index.
     */
    private int listOffset;
    /**
     * The bound service, null before binding and after onDestroy; uses are guarded by null checks
     * or by isPlayingThisPlaylist.
     */
    AudioService audioService;
    /**
     * The cache service when bound. While it is null, download and delete actions start
     * AudioCacheService with an intent instead.
     */
    AudioCacheService audioCache;
    /**
     * Last text given to setTrackTitle; it is compared with no_track and saved in the bundle.
     */
    String statusText;
    TrackInfoTask trackInfoTask;
    boolean showingTrackInfo;
    /**
     * Fields shown by the track-info dialog. They are saved and restored through the bundle so the
     * dialog can be filled again after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info dialog, read from its scroll view at save time and restored
     * in onCreate.
     */
    int scrollY;
    /**
     * List view state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume.
     */
    private Parcelable listState;
    /**
     * The activity's own playlist. The service may hold this one or another, and isSamePlaylist
     * tells them apart.
     */
    Playlist playlist;
    boolean cacheServiceConnected;
    private int rotation = -1;
    private ServiceConnection audioConnection = new AudioConnection(this);
    private ServiceConnection cacheConnection = new Audio67928$CacheConnection(this);
    /**
     * Started while playback is paused and stopped in the other states.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio67928$BlinkTask(this));
    /**
     * Posted on the seek bar with a one-second delay by updateProgressUi while the service is
     * playing.
     */
    Runnable progressRunnable = new Audio67928$ProgressRunnable(this);

    /**
     * Static access to TimeFormat, used by the audio receiver to label seek positions.
     */
    static String formatTime(int time) {
        return TimeFormat.format(time);
    }

    /**
     * Builds the listening_to text for a track: the title, then the non-empty album, artist and
     * year in parentheses separated by commas, then the URI if the item includes it. Without a
     * title the URI alone is used, and a null item gives an empty track part. For example, title
     * Song, no album, artist Ann and year 1999 give Song (Ann, 1999).
     */
    private String describeItem(AudioItem item) {
        String track = null, album = null, artist = null, year = null;
        if (item != null) {
            track = item.getTitle();
            if (track != null && track.length() > 0) {
                album = item.getAlbum();
                artist = item.getArtist();
                year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of album, artist and year is
                // non-empty, so a lone title stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    track += " (";
                    if (hasAlbum) {
                        track += album;
                        if (hasArtist) {
                            track += ", " + artist;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasArtist) {
                        track += artist;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                }
                // A URI the item includes is appended after a space; the space is skipped if the
                // text so far is empty.
                if (item.includesUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += item.getUri();
                }
            } else {
                // An item without a title falls back to its URI, or to an empty string when the
                // URI is missing too.
                track = item.getUri();
                if (track == null || track.length() <= 0) {
                    track = "";
                } else {
                    track = item.getUri();
                }
            }
        } else {
            track = "";
        }
        return getString(R.string.listening_to, track);
    }

    /**
     * Runs the checks in order: mounted external storage, a playlist, a valid item, not a live
     * stream, and, for the phone ringtone only, a phone radio. The first check that fails shows a
     * toast and stops. When all pass, SetRingtoneService is started with the item, the playlist
     * folder and the ringtone type.
     */
    private void setRingtoneFromItem(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused, with a message naming the requested sound type.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds
                        // pass this check on devices without one.
                        if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist. maxAge is in milliseconds: callers
     * pass DateUtils.DAY_IN_MILLIS (24 hours) or 0. The result arrives as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("teldedor.burundiradio.Audio67928.PlaylistManager.action.LOAD", null, this,
                Audio67928_PlaylistManager.class);
        // The same file name that savePlaylist and expandPlaylist write to.
        loadIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Audio67928_playlist.json");
        loadIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(loadIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards hands the current playlist to
     * the existing adapter. It then restores the position stored by saveListPosition. A pending
     * reload starts track 0 only when the service is idle, or is stopped on a different playlist,
     * so a stopped session of this same playlist is not restarted.
     */
    private void refreshList(ListView listView) {
        PlaylistAdapter listAdapter;
        if (listView != null) {
            listAdapter = null;
            if (getListAdapter() == null) {
                listAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio67928);
            } else {
                listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // The adapter is installed only once; later calls update the installed adapter's
            // playlist instead.
            if (getListAdapter() == null) {
                setListAdapter(listAdapter);
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 leave the first row at the top when no position was saved.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // The pending flag is cleared only when the playlist and the service are both present,
            // so the reload waits for whichever arrives last.
            if (reloadPending && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                reloadPending = false;
            }
        }
    }

    /**
     * Static entry used by the playlist receiver to reach the private refreshList; the other
     * static wrappers below serve the same purpose.
     */
    static void refreshPlaylistView(Audio67928 audio, ListView view) {
        audio.refreshList(view);
    }

    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other value show the off icon.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, updates the
     * indicator and persists the mode. servicePlaylist is the service's copy; this.playlist is
     * the activity's.
     */
    private void setPlaylistMode(ShuffleMode mode, String message) {
        Playlist servicePlaylist = null;
        if (this.playlist != null) {
            this.playlist.setShuffleMode(mode);
            // The shuffle call runs each time SHUFFLE is chosen; switching to SEQUENTIAL only sets
            // the mode.
            if (mode == ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                // The service's playlist is shuffled when there is no activity playlist or when
                // its order differs from the freshly shuffled activity playlist. When the orders
                // already match it is left alone, so the service plays in the order the list
                // shows.
                if (this.playlist == null) {
                    servicePlaylist.shuffle();
                } else if (!servicePlaylist.hasSameOrder(this.playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // This preferences file is shared with setRepeatMode and with the mode getters; commit
        // writes it before returning.
        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu items pass null, so only the indicator taps produce a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF, ONE_TRACK and ALL_TRACKS each get their own icon; any other value shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, repeat goes to the service itself rather than to the service's playlist,
     * then to the activity's playlist, the indicator and preferences.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Uses one toast, created with empty text on first use and re-texted afterwards, so quick
     * repeated taps update a single toast.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when play is true and the service holds this playlist; otherwise
     * the play button shows. For example, play true while the service is on another playlist still
     * shows the play button. Both buttons are looked up once and then cached in their fields.
     */
    private void updatePlayPauseButtons(boolean play) {
        boolean visible = play && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (visible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts as not cached when the cache service is unbound or the URI is empty; otherwise it
     * checks that the cache's file for the URI exists on disk.
     */
    static boolean isCached(Audio67928 audio, String uri) {
        return audio.audioCache != null && uri != null && uri.length() > 0
                && new File(audio.audioCache.getCacheFilePath(uri)).exists();
    }

    /**
     * Moves the playlist to the position, then, when the service is bound, gives it this playlist
     * with player type 0, turns continuous play off and starts the play intent with the index.
     * With no service, only the playlist index changes.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = null;
        // The adapter must already be installed, and the position must be one it can return an
        // item for.
        item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(0);
                audioService.setContinuous(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        Audio67928.this, audioService.getClass());
                intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", position);
                this.startService(intent);
                // Clearing the view field makes the next updateProgressUi fetch the now-playing
                // text and set the title again.
                trackTitleView = null;
                // If the connection is not up yet, the play intent is reused to bind; otherwise
                // progress is refreshed straight away.
                if (!serviceConnected) {
                    bindRequested = true;
                    this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateProgressUi();
                }
            }
        }
    }

    // Hands the activity's playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio67928 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's playlist does not match the activity's but is the same
                // playlist as the one given, the current index is carried over. The service's own
                // index is used while it still points at the service's current item; otherwise the
                // item is looked up by identity and then by URI. For example, with index 3 holding
                // a different item, the current item found at 5 makes 5 the index.
                if (!servicePlaylist.matches(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        // A service on a different playlist keeps it; nothing is handed over.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the given playlist, leaves its current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The playback state is copied from the service even when the index could not be
                // carried over.
                playlist.setPlaybackState(audio.audioService.getState());
            }
            // Reached when the service had no playlist, or had the activity's or an equivalent
            // one. The player type is set to 0 either way.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.setPlayerType(0);
        }
    }

    static void setPlayingButtons(Audio67928 audio, boolean play) {
        audio.updatePlayPauseButtons(play);
    }

    private void setTotalTime(String time) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(time);
        }
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws
     * IllegalArgumentException back to setRingtoneFromItem's caller.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    private void setCurrentTime(String time) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(time);
        }
    }

    /**
     * Static setters used by helper classes: each clears one field and returns the value it
     * stored, so callers can use the call as an expression.
     */
    static AudioItem clearPendingItem(Audio67928 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * The text is recorded in statusText even when the title view is not found, so it is still
     * saved in the bundle and compared later.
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

    static int resetScrollY(Audio67928 audio) {
        audio.scrollY = 0;
        return 0;
    }

    /**
     * Builds a named playlist with the current modes and the AUTOMATIC expand mode, without
     * tracks. It publishes that playlist as the manager's current one and asks the manager to fill
     * it from the four track resource arrays and save the result to the JSON file. If the builder
     * returns null, a toast reports it and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expanderIntent = new Intent("teldedor.burundiradio.Audio67928.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio67928_PlaylistManager.class);
        PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist playlist = expander
                .setName("Audio67928/playlist_400697_215647_67928").setExpandMode(
                        PlaylistExpandMode.AUTOMATIC)
                .setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            // Published before the intent is sent; the playlist receiver later reads the result
            // back through getCurrentPlaylist.
            Audio67928_PlaylistManager.setCurrentPlaylist(playlist);
            expanderIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio67928_track_files);
            expanderIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio67928_track_titles);
            expanderIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio67928_track_descriptions);
            expanderIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio67928_track_types);
            expanderIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME",
                    "Audio67928_playlist.json");
            expanderIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            this.startService(expanderIntent);
            // The spinner shows now or, if the menu is not built yet, as soon as it is.
            showRefreshProgress();
        } else {
            Toast.makeText(Audio67928.this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    static TrackInfoTask clearTrackInfoTask(Audio67928 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * The stored name wins, and a missing key reads as OFF. The fallbacks to the playlist, then
     * the service, then OFF apply only when no preferences object is returned. valueOf throws on a
     * stored name that is not a RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default and as the last fallback.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    ShuffleMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                playlistMode = this.audioService.getShuffleMode();
            } else {
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset from the list top, which refreshList
     * passes to setSelectionFromTop. For example, row 12 scrolled up by 30 pixels stores 12 and
     * -30. It also stores the player state and current index, using the activity's own preferences
     * rather than the mode preferences file.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstRow = getListView().getChildAt(0);
        // An empty list has no child, so the offset is stored as 0.
        int listTop = (firstRow == null) ? 0 : firstRow.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void showCurrentTime(Audio67928 audio, String time) {
        audio.setCurrentTime(time);
    }

    /**
     * True when the bound service holds a playlist that isSamePlaylist matches to the activity's,
     * whatever its playback state.
     */
    final boolean isPlayingThisPlaylist() {
        return (this.audioService != null)
                && (this.playlist != null)
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until the time label field has been set; after stopping the ticker, it makes
     * the label visible again.
     */
    static void stopProgressTicker(Audio67928 audio) {
        if (audio.progressTicker != null && audio.timeCurrent != null) {
            audio.progressTicker.stop();
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as a phone; only PHONE_TYPE_NONE means there is no phone
     * radio.
     */
    private boolean hasPhoneService() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * While the service is active, uses its now-playing text, unless it is no_track, plus the
     * current item's URI when the item includes it. Otherwise it describes the activity's current
     * item. If that leaves nothing, it falls back to listening_to with the app name. The result is
     * wrapped in a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        String track = "";
        if (this.audioService != null && this.audioService.isActive()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                track = getString(R.string.listening_to, title);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.includesUri()) {
                if (track.length() > 0) {
                    track += " ";
                }
                track += item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            track = describeItem(this.playlist.getCurrentItem());
        }
        if (track.length() == 0) {
            String title = ThemeHelper.getAppName(this, this.themeId);
            track = getString(R.string.listening_to, title);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, track);
        return shareIntent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view when the menu exists;
     * otherwise it records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    static void resetProgress(Audio67928 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Also clears any pending request, so a menu built later does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up on every call, because onStop clears it. When the service holds this
     * playlist, the bar is enabled. If the service is active, max and progress come from its
     * duration and position, where -1 shows 0:00, and the next refresh is posted one second ahead
     * while it plays. A fresh seek listener is attached on each call. With another playlist or no
     * service, the bar is disabled.
     */
    final void updateProgressUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if ((audioService != null) && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.isActive()) {
                seekBar.setMax(audioService.getDuration());
                // The title is fetched only when the view field was cleared, as playTrack and
                // onStop do.
                if (trackTitleView == null) {
                    this.setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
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
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new Audio67928$SeekListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one, then asks the manager to
     * write it to the JSON file; the receiver ignores the PLAYLIST_SAVED reply.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("teldedor.burundiradio.Audio67928.PlaylistManager.action.SAVE", null, this,
                Audio67928_PlaylistManager.class);
        saveIntent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", "Audio67928_playlist.json");
        Audio67928_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(saveIntent);
    }

    static void startProgressTicker(Audio67928 audio) {
        if (audio.progressTicker != null) {
            audio.progressTicker.start();
        }
    }

    /**
     * Both indicators are set from preferences, not from the playlist's own modes.
     */
    static void updateModeIndicators(Audio67928 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio67928 audio) {
        audio.playTrack(0);
    }

    static boolean clearReloadPending(Audio67928 audio) {
        audio.reloadPending = false;
        return false;
    }

    static CoverArtTask clearCoverArtTask(Audio67928 audio) {
        audio.coverArtTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // The play button resumes from the playlist's current index, or from 0
                        // without a playlist, after giving the service this playlist and player
                        // type 0.
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(0);
                        Intent intent = new Intent(audioService.getPlayAction(), null,
                                Audio67928.this, audioService.getClass());
                        intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", playlist != null ? playlist
                                .getCurrentIndex() : 0);
                        intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
                        this.startService(intent);
                        Analytics.trackEvent("Audio", "Play", "Audio67928");
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(),
                                null, Audio67928.this, audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(),
                                null, Audio67928.this, audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case R.id.prev:
                    // When the service holds this playlist, the skip goes through the service.
                    // Otherwise only the activity's playlist index moves and the list redraws,
                    // without starting playback.
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(),
                                null, Audio67928.this, audioService.getClass());
                        this.startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(),
                                null, Audio67928.this, audioService.getClass());
                        this.startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(SkipReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // The shuffle box toggles between the two modes, with a toast for each.
                    ShuffleMode playlistMode = getPlaylistMode();
                    if (playlistMode == ShuffleMode.SEQUENTIAL) {
                        setPlaylistMode(ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    RepeatMode repeatMode = getRepeatMode();
                    // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                    switch (repeatMode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onContextItemSelected(android.view.MenuItem item) {
        Intent intent;
        AudioItem audioItem;
        int index;
        boolean handled = false;
        // Entries carry the list position as the item id and the action as the group id; adding
        // the offset turns the position into a playlist index.
        int selected = item.getItemId();
        // An id of -1 goes straight to the superclass.
        if (selected != -1) {
            handled = true;
            index = listOffset + selected;
            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    if (ringtoneEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmEnabled) {
                        setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        intent = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = describeItem(audioItem);
                                // An empty description falls back to listening_to with the app
                                // name.
                                if (text.length() == 0) {
                                    String title = ThemeHelper.getAppName(this,
                                            themeId);
                                    text = getString(R.string.listening_to, title);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            boolean remote = audioItem.getType().isLiveStream();
                            if (remote) {
                                this.pendingItem = audioItem;
                            } else {
                                this.pendingItem = audioItem;
                            }
                            // Dialog 3 is the loading dialog; its onPrepareDialog starts the
                            // lookup for pendingItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        // Only downloadable items that are not live streams are downloaded.
                        // Without a bound cache, the URI goes to AudioCacheService as an intent,
                        // with AUTOPLAY true here and false for a background download.
                        if (trackItem != null && trackItem.isDownloadable()
                                && !trackItem.getType().isLiveStream()) {
                            if (audioCache != null) {
                                audioCache.download(trackItem.getUri(), false, true);
                            } else {
                                intent = new Intent(
                                        "teldedor.burundiradio.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "teldedor.burundiradio.extra.FROM_URI",
                                        trackItem.getUri());
                                intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY",
                                        true);
                                this.startService(intent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio67928");
                        }
                    }
                    break;
                case 12: // download in background
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null && trackItem.isDownloadable()
                                && !trackItem.getType().isLiveStream()) {
                            if (audioCache != null) {
                                audioCache.download(trackItem.getUri(), false, false);
                            } else {
                                intent = new Intent(
                                        "teldedor.burundiradio.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "teldedor.burundiradio.extra.FROM_URI",
                                        trackItem.getUri());
                                intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY",
                                        false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    if (playlist != null && audioCache != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCache.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row.
                case 14: // play
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio67928");
                    break;
                case 15: // play
                    playTrack(index);
                    Analytics.trackEvent("Audio", "Play", "Audio67928");
                    break;
                case 16: // pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the current index of this
                        // playlist while the service holds it; other rows do nothing.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.setPlayerType(0);
                            audioService.setContinuous(false);
                            intent = new Intent(audioService.getPauseAction(), null,
                                    Audio67928.this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        if (isCurrentTrack) {
                            audioService.setPlayerType(0);
                            audioService.setContinuous(false);
                            intent = new Intent(audioService.getStopAction(), null,
                                    Audio67928.this, audioService.getClass());
                            this.startService(intent);
                        }
                    }
                    break;
                case 18: // reset saved position
                    // The current track is also rewound in the service, and the list redraws even
                    // without a bound cache. Any other track is reset only through the cache's
                    // resume position.
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);
                        boolean refresh = false;
                        if (isCurrentTrack) {
                            audioService.setPlayerType(0);
                            audioService.setContinuous(false);
                            audioService.seekTo(0);
                            if (audioCache != null) {
                                audioCache.setResumePosition(playlist.getItemUri(index), 0);
                            }
                            refresh = true;
                        } else if (audioCache != null) {
                            audioCache.setResumePosition(playlist.getItemUri(index), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // delete from cache
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            // Without a bound cache, the delete is sent to AudioCacheService as an
                            // intent carrying the URI.
                            if (audioCache != null) {
                                audioCache.deleteFromCache(trackItem.getUri());
                            } else {
                                intent = new Intent(
                                        "teldedor.burundiradio.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "teldedor.burundiradio.extra.FROM_URI",
                                        trackItem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups fall through to the superclass.
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls stub is inflated with NO_ID, so the inflated layout keeps its own root id;
        // if inflation yields nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // parseColor throws on a malformed string, and the text then keeps its
                        // default color.
                        trackTitleView.setTextColor(Color.parseColor("#4d4d4d"));
                    } catch (IllegalArgumentException e) {
                        // bad color
                    }
                }
            }
        }
        // Every control this activity handles in onClick is wired here; controls missing from the
        // layout are skipped.
        if (playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        Analytics.init(this);
        // A theme index that is already set is kept; only -1 triggers the lookup.
        if (themeId == -1) {
            themeId = ThemeHelper.getSelectedIndex(Audio67928.this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setup(actionBar, false, adFactory.createFor(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        this.registerForContextMenu(listView);
        boolean gettingTrackInfo = false;
        backgroundImage = (ImageView) this
                .findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage,
                    getResources(), R.drawable.audio67928_background_image);
        }
        // gettingTrackInfo is true when a track info lookup was running or its dialog was
        // open at save time.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            } else {
                gettingTrackInfo = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Any reload request from an earlier instance is dropped.
        reloadPending = false;
        // When the manager is already loading or expanding, no new request is sent, and the result
        // is left to the playlist receiver. Otherwise expandable resources load the saved JSON,
        // and other resources build the playlist straight from the arrays and show it.
        if (!Audio67928_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio67928_track_types,
                    R.array.Audio67928_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A restored track info request asks for age 0 instead.
                long age = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || gettingTrackInfo) {
                    age = 0L;
                }
                this.loadPlaylist(age);
            } else {
                PlaylistBuilder expander = new PlaylistBuilder(
                        this);
                playlist = expander
                        .setName("Audio67928/playlist_400697_215647_67928").setTracks(
                                this, R.array.Audio67928_track_files,
                                R.array.Audio67928_track_titles,
                                R.array.Audio67928_track_descriptions,
                                R.array.Audio67928_track_types).setExpandMode(
                                PlaylistExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
                        .setOwner(this.getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // A fresh start works out expandability again; a recreated activity keeps the values
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio67928_track_types, R.array.Audio67928_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion that is still running shows the spinner again.
            if (Audio67928_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys then adjust music volume while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this);
        ActivityTheme.apply(this);
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The raw list position is stored as the item id, and the index is recomputed with the
        // offset on selection.
        int index = info.position + listOffset;
        // No entries are added for a position outside the playlist, so no menu appears for such a
        // row.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the item exists. The sound and share entries
                // depend on their flags, and the ringtone entry also needs a phone radio.
                menu.add(6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, ContextMenu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 comes from DialogFactory, 2 is the track-info view with OK and cancel
     * listeners, and 3 is an indeterminate loading dialog with its own cancel listener.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.createDialog(Audio67928.this);
                break;
            case 2: // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // inflated view.
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new OkListener(this))
                        .setOnCancelListener(
                                new Audio67928$CancelListener(this));
                dialog = builder.create();
                break;
            case 3: // loading track info
                ProgressDialog progressDialog = new ProgressDialog(
                        Audio67928.this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new Audio67928$DialogCancelListener(
                                Audio67928.this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is captured when the menu is built, so it describes the
                    // track playing at that moment.
                    shareProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateMenu(inflater, menu);
        // The refresh item is kept only when needed, and a spinner request made earlier is shown
        // on it at once.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task and drops the service, the pending item and the background
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays it; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio67928");
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Shuffle entries leave result false, so they are also passed on to ThemeHelper and super.
     * Repeat entries need a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(),
                            null, Audio67928.this, this.audioService.getClass());
                    this.startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                this.saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio67928");
                Analytics.logEvent("Audio", "Refresh", null);
                result = true;
                break;
            case R.id.share:
                this.startActivity(createShareIntent());
                result = true;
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
                if (playlist != null) {
                    // The list scrolls only when the service holds this playlist and it has a
                    // current index; every other case shows a toast.
                    if (this.audioService != null && playlist.isSamePlaylist(this.audioService.getPlaylist()) && playlist.getCurrentIndex() != -1) {
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        if (!result) {
            result = ThemeHelper.handleItem(this, item);
            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Saves the scroll position and player state whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        this.saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each optional field hides its heading, divider and text when empty, and the title
            // falls back to track_has_no_title. A non-empty description also posts a
            // ScrollRunnable to the scroll view.
            if (showingTrackInfo && trackInfoView != null) {
                View divider;
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                divider = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView
                        .findViewById(R.id.description_heading);
                divider = trackInfoView
                        .findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable(this,
                                    scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the lookup. Live streams use the remote track-info loader on the
            // URI. Asset items read metadata from the asset, with the playlist folder as a prefix,
            // so folder audio and URI a.mp3 open audio/a.mp3. Other items use a remote task. The
            // task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    pendingItem = item;
                    RemoteTrackInfoListener listener =
                            new RemoteTrackInfoListener(this, pendingItem);
                    RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(
                            listener);
                    trackInfoTask = loader;
                    loader.execute(item.getUri());
                } else {
                    pendingItem = item;
                    Audio67928$TrackInfoListener listener =
                            new Audio67928$TrackInfoListener(this, pendingItem);
                    if (item.isAsset()) {
                        MetadataLoader metadataLoader = new MetadataLoader(listener);
                        trackInfoTask = metadataLoader;
                        AssetFileDescriptor afd = null;
                        String filename = null;
                        try {
                            filename = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            afd = getAssets().openFd(filename);
                            metadataLoader.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new InfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask infoTask = new RemoteInfoTask(listener);
                        trackInfoTask = infoTask;
                        infoTask.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item, the failure is posted to the handler and logged.
                if (handler != null) {
                    handler.post(new NoItemRunnable(this));
                }
                Analytics.logEvent("Audio", "Show Track Info",
                        "Error (AudioItem null)");
            }
        } else if (id == 0) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Each time the menu is shown, it checks the shuffle and repeat submenu entries that match the
     * stored modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ShuffleMode shuffleMode;
        RepeatMode repeatMode;
        MenuItem item;
        SubMenu subMenu;
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                shuffleMode = getPlaylistMode();
                int itemId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists the manager's last status decides: EXPANDED rebuilds from the
     * resources, SAVED reloads the file with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio67928_PlaylistManager.getStatus(this);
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
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // The state is applied once and the field cleared, so later resumes do not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list state and every track-info field so a recreated activity can reopen the
        // lookup or the dialog. pendingItem is written only when set, which onCreate uses to tell
        // that a lookup was running.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is read from the dialog only while it is showing; otherwise nothing is
        // written and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ThemeHelper.applyNavigation(this.getSupportActionBar(), this.themeId);
        playMode = PodcastPreferences.getPlayerType(Audio67928.this);
        // Binds once per start; bindRequested stays set until onStop.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("teldedor.burundiradio.audio.action.START", null,
                    Audio67928.this, AudioService.class);
            intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only if none is held, and onStop unregisters and
        // clears it, so registration follows the start and stop cycle.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            final Audio67928$AudioServiceReceiver receiver = new Audio67928$AudioServiceReceiver(
                    Audio67928.this);
            this.audioReceiver = receiver;
            if (receiver != null) {
                registerReceiver(receiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
            filter.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            final Audio67928$SetRingtoneReceiver receiver = new Audio67928$SetRingtoneReceiver(
                    Audio67928.this);
            this.ringtoneReceiver = receiver;
            if (receiver != null) {
                this.registerReceiver(receiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("teldedor.burundiradio.Audio67928.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            final Audio67928$PlaylistManagerReceiver receiver = new Audio67928$PlaylistManagerReceiver(
                    Audio67928.this);
            this.playlistReceiver = receiver;
            if (receiver != null) {
                this.registerReceiver(receiver, filter);
            }
        }
        // Uses whatever service reference the activity still holds, since onStop does not clear
        // it.
        updateProgressUi();
        Analytics.trackScreen(Audio67928.this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio67928_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinds whenever a bind was requested, even one that has not connected yet, and resets
        // both flags so onStart binds again.
        if (serviceConnected || bindRequested) {
            this.unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            this.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            this.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            this.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cleared so the next setTrackTitle and updateProgressUi look these views up again.
        this.trackTitleView = null;
        this.seekBar = null;
        // Clears the spinner and any pending spinner request before the activity stops.
        hideRefreshProgress();
        ActivityHooks.onStop(this);
        Analytics.endSession(Audio67928.this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
