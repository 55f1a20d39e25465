/*
 * Shows a fixed list of audio tracks with play, pause, previous and next buttons, a seek bar, time
 * labels and shuffle and repeat indicators, and drives playback through the bound AudioService.
 * The playlist is built at once from resource arrays, or, when Playlist.isExpandable says so, it
 * is loaded or expanded by Audio49735_PlaylistManager, which reports back through broadcasts.
 * onStart binds the service and registers three receivers that call back into the package-private
 * fields and methods here. onStop saves an expandable playlist, unbinds the service and
 * unregisters the receivers. Shuffle and repeat modes live in the shared preferences file
 * "teldedor.burundiradio.AudioActivity", while list scroll position and track state go to the
 * activity's own preferences.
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

/**
 * Acts as its own click listener, so one onClick serves the transport buttons and both mode
 * indicators wired in onCreate.
 */
public class Audio49735
extends SherlockListActivity
implements View.OnClickListener
{
    private static boolean sEnabled = true;

    private static AdFactory adFactory = new AdFactory();

    /**
     * Chooses the playlist path: true means loading or expanding through the manager, and also
     * turns on reloading in onRestart and saving in onStop. Instance state carries it across
     * recreation.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it for expandable
     * playlists, and instance state carries it across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Shared with the receivers, which replace it when the manager delivers a playlist. It is null
     * until then, or until onCreate builds one, so uses here check it first.
     */
    Playlist playlist = null;
    /**
     * Starts null and onDestroy clears it. Uses here check for null, or go through
     * isPlayingPlaylist, before calling it.
     */
    AudioService audioService = null;
    AudioCacheService audioCacheService = null;
    /**
     * -1 makes onCreate read the selected index from ThemeHelper; any other value is kept as is.
     */
    int themeId = -1;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * When true, the next updateList call that has a list, a playlist and a service may start
     * track 0, and then clears the flag so the start is tried only once.
     */
    boolean playlistPending;
    /**
     * One Toast reused by showToast, so a new mode message replaces the text of the toast already
     * created.
     */
    private Toast toast = null;
    /**
     * Package-private for the receivers; refreshControls looks it up again on every call and
     * onStop clears it.
     */
    SeekBar seekBar = null;
    TextView timeCurrent = null;
    private TextView timeTotal = null;
    /**
     * Cached lazily by setTrackTitle. Resetting it to null, as playTrack and onStop do, makes the
     * next refreshControls copy the service's now-playing text into the title.
     */
    private TextView trackTitleView = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing. It is saved in
     * instance state and compared with the no_track string by the service receiver.
     */
    String statusText;

    /**
     * Created and registered in onStart, then unregistered and nulled in onStop, so null means not
     * registered.
     */
    private Audio49735$AudioServiceReceiver audioServiceReceiver = null;
    private Audio49735$SetRingtoneReceiver ringtoneReceiver = null;
    private Audio49735$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The same connection object is used for bindService in onStart and playTrack and for
     * unbindService in onStop, which the framework requires to match.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new Audio49735$CacheServiceConnection(this);

    /**
     * Started when playback pauses and stopped for the other states, through the static helpers
     * below.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio49735$BlinkTask(this));
    /**
     * Posted to the seek bar one second after refreshControls finds the service playing.
     */
    Runnable progressUpdater = new SeekBarUpdater(this);

    CoverArtTask coverArtTask;
    TrackInfoTask infoTask;
    private CacheRefreshTask loadTask;
    boolean cacheBound;
    boolean serviceBound = false;
    /**
     * bindRequested keeps onStart and playTrack from binding a second time while a bind is
     * pending; onStop unbinds when either flag is set and then clears both.
     */
    private boolean bindRequested = false;

    /**
     * These flags gate both the entries onCreateContextMenu adds and the actions
     * onContextItemSelected performs for groups 1 to 4. The three sound flags start false and the
     * two share flags start true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

    boolean timeHidden = false;
    /**
     * Saved and restored together with the track-info strings. onPrepareDialog fills dialog 2 only
     * when it is true, and onSaveInstanceState records the dialog's scroll offset only then.
     */
    boolean showingTrackInfo = false;
    /**
     * The strings the track-info dialog shows; a null or empty value hides that row's heading,
     * separator line and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * Item whose details are being fetched. It is set before showDialog(3) and read by
     * onPrepareDialog to start the fetch. It is cleared when the asset can't be opened and in
     * onDestroy, and saved across recreation.
     */
    AudioItem pendingItem;
    private View trackInfoView;
    /**
     * Created on the thread that constructs the activity, so runnables posted from
     * onPrepareDialog's error paths run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * The options menu's refresh item; it is null before onCreateOptionsMenu runs and whenever the
     * refresh action is removed.
     */
    private MenuItem refreshItem;
    private boolean retainingConfig;
    /**
     * Display rotation read at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * Remembers a request to show the refresh spinner made before the menu existed.
     * onCreateOptionsMenu replays it, and instance state keeps it across recreation.
     */
    private boolean progressPending;
    /**
     * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
     * drops it.
     */
    private Parcelable listState;
    /**
     * Added to adapter positions to get playlist indexes, and subtracted when the list is scrolled
     * to a playlist index.
     */
    private int listOffset;
    private ImageView backgroundImage;

    /**
     * Builds the shared description: the title, then the non-empty ones of album, year and artist
     * in parentheses, then the URI when the item includes it. Without a title, only the URI is
     * used and the parenthesised part is skipped. Example: title "Song", album "", year "1999" and
     * artist "Band" give "Song (1999, Band)".
     */
    private String describeItem(AudioItem item) {

        String description = "";
        if (item != null) {

            description = item.getTitle();
            if (description != null && description.length() > 0)
            {
                String album = item.getAlbum();
                String year = item.getYear();
                String artist = item.getArtist();
                boolean albumIsSet = album != null && album.length() > 0;
                boolean yearIsSet = year != null && year.length() > 0;
                boolean artistIsSet = artist != null && artist.length() > 0;
                String tail = "";

                // A separator goes only between fields that are present, so no leading or doubled
                // comma appears.
                if (albumIsSet || yearIsSet || artistIsSet)
                {
                    tail = " (";
                    if (albumIsSet)
                    {
                        tail +=
                            album;

                        if (yearIsSet)
                        {
                            tail +=
                                ", " +
                                year;
                        }
                        if (artistIsSet)
                        {
                            tail +=
                                ", " +
                                artist;
                        }
                    }

                    else if (yearIsSet)
                    {
                        tail +=
                            year;

                        if (artistIsSet)
                        {
                            tail +=
                                ", " +
                                artist;
                        }
                    }

                    else if (artistIsSet)
                    {
                        tail +=
                            artist;
                    }

                    tail += ")";
                }
                // The URI follows the tail after a single space.
                if (item.includesUri()) {
                    if (description.length() > 0) {
                        tail += " ";
                    }
                    tail += item.getUri();
                }

                description = description + tail;
            }
            else {
                // An untitled item without a URI yields an empty description, as a null item does.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    description = item.getUri();
                else {
                    description = "";
                }
            }
        }

        // The description is substituted into the listening_to string, so even an empty
        // description returns that string's fixed text.
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks run in this order: storage mounted, playlist present, index valid, item not a live
     * stream, and for the ringtone type a device with telephony. The first failing check shows its
     * toast and nothing starts. On success, the item, the playlist's folder and the type go to
     * SetRingtoneService, whose result actions reach SetRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream())
                    {
                        // ringtoneTypeName throws for types other than alarm, notification and
                        // ringtone; the context menu passes only those three.
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG
                            ).show();
                    }
                    else if (!isCellular() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                            ).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("teldedor.burundiradio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("teldedor.burundiradio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG
                ).show();
        }
    }

    /**
     * Asks the manager to load the saved playlist file, passing maxAge as MAX_AGE_MILLISECS.
     * onCreate passes one day, or 0 while track info is being restored, and onRestart passes one
     * day. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent =
            new Intent(
                "teldedor.burundiradio.Audio49735.PlaylistManager.action.LOAD",
                null,
                this,
                Audio49735_PlaylistManager.class
            );
        intent.putExtra(
            "teldedor.burundiradio.PlaylistManager.extra.FILENAME",
            "Audio49735_playlist.json"
        );
        intent.putExtra(
            "teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge
        );
        startService(intent);
    }

    void updateList(ListView lv) {
        // Without a list view nothing happens, including the pending start below.
        if (lv != null) {
            // The first call creates the adapter around the current playlist; later calls hand the
            // existing adapter the new playlist instead.
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio49735
                    )
                );
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restores the first visible row and its pixel offset that savePosition wrote; with
            // nothing saved, both default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending start plays track 0 when the service is idle, or when it is stopped on
            // another playlist. A service stopped on this same playlist, or one busy with a track,
            // keeps its state. The flag is cleared either way.
            if (playlistPending && playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() ||
                    (audioService.isStopped() && !isCurrent))
                {
                    playTrack(0);
                }
                playlistPending = false;
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off image.
     */
    private void updateShuffleIndicator(ShuffleMode mode) {

        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off
                            )
                    );
                break;

            case SHUFFLE:
                shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_on
                            )
                    );
                break;

            default:
                shuffleIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off
                            )
                    );
                break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's, updates the
     * indicator, and stores the mode name under PLAYLIST_MODE. It shows the message only when it
     * is non-empty, so the options menu's calls with null stay silent.
     */
    private void setPlaylistMode(ShuffleMode mode, String message) {

        if (playlist != null) {
            playlist.setShuffleMode(mode);
            // Switching to SHUFFLE reshuffles at once; switching back to SEQUENTIAL only changes
            // the mode and keeps the current order.
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
            // The service's playlist is shuffled only when its order differs from the freshly
            // shuffled activity playlist, or when there is no activity playlist. When both are the
            // same object, this avoids shuffling it twice.
            if (mode == ShuffleMode.SHUFFLE &&
                (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
            {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call made right after sees the
                // new value.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {

        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
            case OFF:
                repeatIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off
                            )
                    );
                break;

            case ONE_TRACK:
                repeatIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_one
                            )
                    );
                break;

            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_all
                            )
                    );
                break;

            default:
                repeatIndicator.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off
                            )
                    );
                break;
            }
        }
    }

    /**
     * Same sequence as setPlaylistMode, for the repeat mode: service and playlist, indicator,
     * REPEAT_MODE preference, then an optional toast. No reordering is involved.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are dropped; the toast is created on first use and reused afterwards.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0)
        {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when playing is true and the service plays this playlist; in any
     * other case the play button shows. The two buttons always get opposite visibility, and each
     * is looked up only until found.
     */
    void updatePlayPause(boolean playing) {

        boolean isPlaying = (playing) && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isCached(Audio49735 activity, String uri) {
        return activity.audioCacheService != null &&
               uri != null &&
               uri.length() > 0 &&
               new File(activity.audioCacheService.getCachedPath(uri)).exists();
    }

    /**
     * position is a playlist index. The playlist is handed to the service with continuous mode
     * off, the service is started with that index, and the controls are then bound or refreshed.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The adapter must already exist, as updateList creates it; without one this call fails.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null &&
            audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(0);
            audioService.setContinuous(false);
            // Starting the service, as well as binding it, keeps it running after the activity
            // unbinds.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the view makes the next refreshControls reload the title from the service.
            trackTitleView = null;

            // Without a binding, a bind is requested and no refresh runs here; an already bound
            // activity refreshes its controls directly.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                refreshControls();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current
    // track and state when it already plays the same playlist.
    static void syncServicePlaylist(Audio49735 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // With no service playlist, the new playlist is handed over without any index changes.
            if (servicePlaylist != null) {
                // A service playlist matching the activity's needs no index work, only the state
                // copy. The receivers assign activity.playlist before calling, so there the
                // argument and activity.playlist are the same object.
                if (!servicePlaylist.matches(activity.playlist)) {
                    // A different playlist stays with the service, and this one is not handed
                    // over.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service playlist's index is kept when it still points at the service's
                    // current item. Otherwise that item is searched for in the new playlist, first
                    // as an item and then by URI. The result is -1 when the item is absent or the
                    // service has no current item.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 ||
                        !AudioItem.isSame(
                            servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem()
                        ))
                    {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = playlist.indexOf(item);
                            if (index == -1)
                                index = playlist.indexOfUri(item.getUri());
                        }
                        else
                            index = -1;
                    }
                    // Example: a service index of -1 with a current item whose URI sits at
                    // position 2 of the new playlist gives index 2. A result of -1 leaves the new
                    // playlist's index unchanged.
                    if (playlist.isValidIndex(index))
                        playlist.setCurrentIndex(index);
                }
                // Copies the service's playback state onto the new playlist before it is handed
                // over.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.setPlayerType(0);
        }
    }

    private void setTotalTime(String newText) {
        if (timeTotal == null)
            timeTotal = (TextView)findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setText(newText);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for the toasts; any other value throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    void setCurrentTime(String newText) {
        if (timeCurrent == null)
            timeCurrent = (TextView)findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setText(newText);
        }
    }

    /**
     * statusText is updated before the view lookup, so saved state and the receiver's comparisons
     * see the text even when the view isn't inflated.
     */
    final void setTrackTitle(String newText) {
        statusText = newText;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(newText);
        }
    }

    /**
     * Starts an expansion of the built-in track list. A new playlist with only name, modes and
     * owner is registered as the manager's current one, then EXPAND is sent with the resource
     * array ids and the save file. The refresh spinner shows until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {
        Intent intent =
            new Intent(
                "teldedor.burundiradio.Audio49735.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio49735_PlaylistManager.class
            );
        // Built with the stored shuffle and repeat modes and no tracks, unlike the playlist
        // onCreate builds from the same arrays.
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setName("Audio49735/playlist_400697_215647_49735")
            .setExpandMode(PlaylistExpandMode.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Audio49735_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra(
                "teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio49735_track_files
            );
            intent.putExtra(
                "teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio49735_track_titles
            );
            intent.putExtra(
                "teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio49735_track_descriptions
            );
            intent.putExtra(
                "teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio49735_track_types
            );
            intent.putExtra(
                "teldedor.burundiradio.PlaylistManager.extra.FILENAME",
                "Audio49735_playlist.json"
            );
            intent.putExtra(
                "teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true
            );
            startService(intent);
            showRefreshProgress();
        }
        else {
            // A null build keeps the old playlist and only refreshes the list.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The REPEAT_MODE preference wins and defaults to OFF when absent; a stored name that isn't a
     * RepeatMode constant makes valueOf throw. The playlist, and then the service, are consulted
     * only when the preferences object is null.
     */
    final RepeatMode getRepeatMode() {

        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode =
                RepeatMode.valueOf(
                    prefs.getString(
                        "REPEAT_MODE",
                        RepeatMode.OFF.name()
                    )
                );
        }
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default and the same
     * throw on an unknown stored name.
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode mode = null;

        SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode =
                ShuffleMode.valueOf(
                    prefs.getString(
                            "PLAYLIST_MODE",
                            ShuffleMode.SEQUENTIAL.name()
                    )
                );
        }
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getShuffleMode();
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset, which is negative when that row is partly
     * scrolled out. Example: row 12 scrolled up by 30 pixels stores listIndex 12 and listTop -30,
     * which updateList restores through setSelectionFromTop. The playlist's player state and
     * current index are stored too.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int top = v == null ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null)
                {
                    String state =
                            playlist.getPlayerState().name();
                    editor.putString("playerState", state);
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Gates the controls, the receivers and prev/next, which act through the service only when
     * this returns true.
     */
    final boolean isPlayingPlaylist() {

        return audioService != null &&
               playlist != null &&
               playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Skipped until the current-time view has been looked up, because stopping also forces that
     * view visible.
     */
    static void stopProgressTicker(Audio49735 activity) {
        if (activity.progressTicker != null &&
            activity.timeCurrent != null)
        {
            activity.progressTicker.stop();
            activity.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a device reporting PHONE_TYPE_NONE counts as non-cellular; a missing TelephonyManager
     * counts as cellular. The ringtone menu entry and ringtone requests both need this to be true.
     */
    private boolean isCellular()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager != null &&
            manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
        {
            return false;
        }
        return true;
    }

    /**
     * Builds the text for the share action from the most specific source available. Example: an
     * active service with now-playing text "Song" and a current item that includes URI u gives the
     * listening_to text for "Song", a space, then u.
     */
    private Intent createShareIntent() {

        String description = "";

        if (audioService != null && audioService.isActive()) {
            String serviceDescription = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a track name, though the URI may still be
            // added.
            if (serviceDescription != null && serviceDescription.length() > 0 &&
                !serviceDescription.equals(getString(R.string.no_track)))
            {
                description = getString(R.string.listening_to, serviceDescription);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.includesUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        }
        else if (playlist != null) {
            // Without an active service, the playlist's current item is described if there is one.
            if (playlist.getCurrentIndex() != -1) {
                description = describeItem(playlist.getCurrentItem());
            }
        }

        // An empty result falls back to the app name for the current theme.
        if (description.length() == 0)
            description = getString(R.string.listening_to, ThemeHelper.getAppName(this, themeId));

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);

        return sendIntent;
    }

    /**
     * If the options menu isn't built yet, the request is kept in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {

        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * The seek bar is looked up again if onStop cleared it; the time label resets even when no
     * seek bar exists.
     */
    static void resetSeekBar(Audio49735 activity) {
        if (activity.seekBar == null)
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * The pending flag is cleared even without a menu, so a later menu creation doesn't show a
     * spinner that is no longer wanted.
     */
    final void hideRefreshProgress() {

        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    final void refreshControls() {

        // Looked up on every call because onStop clears the field and the receivers rely on it.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // The seek bar is enabled only while the service plays this playlist.
            if (audioService != null &&
                isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                // An inactive service on this playlist only zeroes the seek bar.
                if (audioService.isActive()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is copied from the service only after playTrack or onStop has
                    // cleared the cached view.
                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    // A position of -1 shows as 0 and "0:00"; a duration of -1 below shows as
                    // "0:00" as well.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTime(TimeFormat.format(duration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    // progressUpdater first runs one second later, and only while the service is
                    // playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPause(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Registers the activity's playlist as the manager's current one, then asks the manager to
     * save it to the JSON file. The receiver takes no action on PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent =
            new Intent(
                "teldedor.burundiradio.Audio49735.PlaylistManager.action.SAVE",
                null,
                this,
                Audio49735_PlaylistManager.class
            );
        intent.putExtra(
            "teldedor.burundiradio.PlaylistManager.extra.FILENAME",
            "Audio49735_playlist.json"
        );
        Audio49735_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startProgressTicker(Audio49735 activity) {
        if (activity.progressTicker != null)
            activity.progressTicker.start();
    }

    /**
     * Reads both modes from preferences, not from the playlist, so the indicators show the stored
     * choices.
     */
    static void updateModeIndicators(Audio49735 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View src) {

        if (src != null) {

            int viewId = src.getId();

            if (viewId == R.id.play)
            {
                // Play hands the current playlist to the service and starts at the playlist's
                // current index, or at 0 without a playlist.
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(0);

                    // Start playing
                    Intent intent =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio49735");
                }

            }

            else if (viewId == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    startService(intent);
                }
            }

            else if (viewId == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent =
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()
                        );
                    startService(intent);
                }
            }

            else if (viewId == R.id.prev)
            {
                // When the service plays this playlist, the service moves to the previous track.
                // Otherwise only the playlist's current index moves, the list is redrawn, and
                // nothing plays.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            else if (viewId == R.id.next)
            {
                // Next mirrors previous; the local move is marked as a manual skip.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(SkipReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            else if (viewId == R.id.indicator_shuffle_box)
            {
                // SEQUENTIAL switches to SHUFFLE; any other mode switches to SEQUENTIAL.
                ShuffleMode mode = getPlaylistMode();

                switch (mode) {
                case SEQUENTIAL:
                    setPlaylistMode(
                            ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on)
                        );
                    break;

                default:
                    setPlaylistMode(
                            ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off)
                        );
                    break;
                }
            }

            else if (viewId == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                case OFF:
                    setRepeatMode(
                            RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song)
                        );
                    break;

                case ONE_TRACK:
                    setRepeatMode(
                            RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs)
                        );
                    break;

                case ALL_TRACKS:
                    setRepeatMode(
                            RepeatMode.OFF,
                            getString(R.string.repeat_is_off)
                        );
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean isProcessed = false;
        // The item id is the adapter position that onCreateContextMenu gave the entry; adding
        // listOffset gives the playlist index. An id of -1 goes straight to the superclass.
        int pos = aItem.getItemId();
        if (pos != -1)
        {
            pos += listOffset;

            // The group id selects the action. Handled groups return true even when their flag
            // blocks the action, so the superclass only sees unknown groups.
            switch (aItem.getGroupId()) {
            case 1: // Set Ringtone
                {
                    if (ringtoneEnabled)
                        setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    isProcessed = true;
                }
                break;
            case 2: // Set Notification Sound
                {
                    if (notificationEnabled)
                        setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    isProcessed = true;
                }
                break;
            case 3: // Set Alarm Sound
                {
                    if (alarmEnabled)
                        setRingtone(pos, RingtoneManager.TYPE_ALARM);
                    isProcessed = true;
                }
                break;
            case 4: // Share Track
                {
                    if (shareEnabled)
                    {
                        Intent intent = null;
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(pos);
                            if (item != null) {
                                String text = describeItem(item);

                                if (text.length() == 0) {
                                    text =
                                        getString(
                                            R.string.listening_to,
                                            ThemeHelper.getAppName(this, themeId)
                                        );
                                }
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                                intent = sendIntent;
                            }
                            else
                            {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                    ).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    isProcessed = true;
                }
                break;

           case 6: // Track Info
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            item.getType().isLiveStream();
                            // The fetch isn't started here: dialog 3 is shown, and onPrepareDialog
                            // starts it from pendingItem.
                            pendingItem = item;
                            showDialog(3);
                        }
                    }
                    isProcessed = true;
                }
                break;

            case 11: // Download & Play
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        // Downloads are offered only for downloadable items that aren't live
                        // streams.
                        if (item != null &&
                            item.isDownloadable() &&
                            !item.getType().isLiveStream())
                        {

                            // With the cache service bound, the call goes straight to it;
                            // otherwise a DOWNLOAD intent starts AudioCacheService. AUTOPLAY is
                            // true here and false for Download Only.
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(item.getUri(), false, true);
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "teldedor.burundiradio.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                intent.putExtra(
                                    "teldedor.burundiradio.extra.FROM_URI",
                                    item.getUri()
                                );
                                intent.putExtra(
                                    "teldedor.burundiradio.extra.AUTOPLAY",
                                    true
                                );
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audio49735");
                        }
                    }
                    isProcessed = true;
                }
                break;

            case 12: // Download Only
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null &&
                            item.isDownloadable() &&
                            !item.getType().isLiveStream())
                        {

                            if (audioCacheService != null)
                            {
                                audioCacheService.download(
                                    item.getUri(),
                                    false,
                                    false
                                );
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "teldedor.burundiradio.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                intent.putExtra(
                                    "teldedor.burundiradio.extra.FROM_URI",
                                    item.getUri()
                                );
                                intent.putExtra(
                                    "teldedor.burundiradio.extra.AUTOPLAY",
                                    false
                                );
                                startService(intent);
                            }
                        }
                    }
                    isProcessed = true;
                }
                break;

            case 13: // Cancel Download
                {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null)
                            audioCacheService.cancelDownload(item.getUri());
                    }
                    isProcessed = true;
                }
                break;

            case 14: // Play
                {
                    playTrack(pos);
                    Analytics.trackEvent("Audio", "Play", "Audio49735");
                    isProcessed = true;
                }
                break;

            case 15: // Play
                {
                    playTrack(pos);
                    Analytics.trackEvent("Audio", "Play", "Audio49735");
                    isProcessed = true;
                }
                break;

            case 16: // Pause
                {
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service plays; other rows are consumed without effect.
                    if (audioService != null &&
                        playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(pos))
                    {
                        audioService.setPlayerType(0);
                        audioService.setContinuous(false);
                        startService(
                                new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                                )
                            );
                    }
                    isProcessed = true;
                }
                break;

            case 17: // Stop
                {
                    if (audioService != null &&
                        playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(pos))
                    {
                        audioService.setPlayerType(0);
                        audioService.setContinuous(false);
                        startService(
                                new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                                )
                            );
                    }
                    isProcessed = true;
                }
                break;

            case 18: // Reset position to 0
                {

                    boolean changed = false;

                    if (audioService != null &&
                        playlist != null)
                    {
                        // For the current track, the service seeks to 0 and, when the cache is
                        // bound, the cached size for the URI is set to 0. For another row only the
                        // cache size is reset. The list redraws only if something changed.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos))
                        {
                            audioService.setPlayerType(0);
                            audioService.setContinuous(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null)
                                audioCacheService.setSize(playlist.getItemUri(pos), 0);
                            changed = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.setSize(playlist.getItemUri(pos), 0);
                            changed = true;
                        }
                    }

                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    isProcessed = true;
                }
                break;

            case 19: // Delete cached file
                {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(pos);
                        if (item != null) {
                            // Deletion goes direct or through a DELETE intent, the same way
                            // downloads do.
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(item.getUri());
                            }
                            else
                            {
                                Intent intent =
                                    new Intent(
                                        "teldedor.burundiradio.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                    );
                                intent.putExtra(
                                    "teldedor.burundiradio.extra.FROM_URI",
                                    item.getUri()
                                );
                                startService(intent);
                            }
                        }
                    }
                    isProcessed = true;
                }
                break;

            default:
                {
                    isProcessed = super.onContextItemSelected(aItem);
                }
                break;
            }
        }
        else
            isProcessed = super.onContextItemSelected(aItem);

        return isProcessed;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        // The music controls are a ViewStub given the music_controls layout; NO_ID lets the
        // inflated root keep its own id. If inflating yields nothing, the stub is hidden.
        View musicControls = findViewById(R.id.music_controls);
        if (musicControls != null)
        {
            ViewStub viewStub = (ViewStub)musicControls;
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            musicControls = viewStub.inflate();
            if (musicControls == null) {
                viewStub.setVisibility(View.GONE);
            }

            else {
                TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor throws IllegalArgumentException on a bad string; catching it
                    // keeps the layout's color.
                    try
                    {
                        trackTitle.setTextColor(Color.parseColor("#5c5c5c"));
                    }
                    catch (IllegalArgumentException exc)
                    {
                    }
                }
            }
        }

        // The buttons are cached here and reused by updatePlayPause.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton)findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View shuffle = findViewById(R.id.indicator_shuffle_box);
        if (shuffle != null)
            shuffle.setOnClickListener(this);

        View repeat = findViewById(R.id.indicator_repeat_box);
        if (repeat != null)
            repeat.setOnClickListener(this);

        Analytics.init(this);

        // A theme index already set is kept; -1 reads the selected one.
        if (themeId == -1)
            themeId = ThemeHelper.getSelectedIndex(this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ThemeHelper.setup(actionBar, false, adFactory.createFor(this, "list"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();

        // Registering the list makes onCreateContextMenu receive AdapterContextMenuInfo for its
        // rows.
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio49735_background_image);
        }

        // Restores the fields onSaveInstanceState wrote, under the same keys.
        if (icicle != null) {

            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingItem = icicle.getParcelable("GettingTrackInfo");
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        playlistPending = false;

        // If the manager isn't already loading or expanding, a load is started or the playlist is
        // built directly. Otherwise the running request's broadcast delivers the playlist.
        if (!Audio49735_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable =
                Playlist.isExpandable(
                    this,
                    R.array.Audio49735_track_types,
                    R.array.Audio49735_track_files
                );
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // One day normally; 0 when a track-info dialog or fetch is being restored.
                loadPlaylist(
                    !showingTrackInfo &&
                    pendingItem == null ?
                    DateUtils.DAY_IN_MILLIS :
                    0
                );
            }
            else
            {
                // Non-expandable lists are built synchronously from the four resource arrays with
                // the stored modes and shown at once.
                playlist =
                    new PlaylistBuilder(this)
                        .setName("Audio49735/playlist_400697_215647_49735")
                        .setTracks(this, R.array.Audio49735_track_files, R.array.Audio49735_track_titles, R.array.Audio49735_track_descriptions, R.array.Audio49735_track_types)
                        .setExpandMode(PlaylistExpandMode.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();

                updateList(lv);
            }
        }
        else {
            // With the manager busy, a fresh start recomputes the flags while a restore keeps the
            // saved ones; the spinner returns only for an expansion.
            if (icicle == null) {
                playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Audio49735_track_types,
                        R.array.Audio49735_track_files
                    );
                needRefreshAction = playlistExpandable;
            }
            if (Audio49735_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this);
        ActivityTheme.apply(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the list view is the view registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added with the raw adapter position as their id; onContextItemSelected adds
        // listOffset back.
        int pos = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(pos))
        {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                        6,
                        info.position,
                        ContextMenu.NONE,
                        R.string.audio_context_menu_track_info
                    );
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a device with telephony.
            if (ringtoneEnabled && isCellular())
            {
                menu.add(1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, ContextMenu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, ContextMenu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, ContextMenu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 0:
            dialog = DialogFactory.createDialog(this);
            break;
        case 2: // Track Info
            {

                final LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill its fields each time the
                // dialog shows.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog =
                    new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                    .setOnCancelListener(new Audio49735$DialogCancelListener(this))
                    .create();
            }
            break;
        case 3: // Getting info message
            {
                ProgressDialog pd;
                // Dialog 3 is only a spinner: the fetch starts in onPrepareDialog, and cancelling
                // runs Audio49735$TrackInfoCancelListener.
                dialog = pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new Audio49735$TrackInfoCancelListener(this));
            }
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                // The provider gets a share intent built once, here, from the state at menu
                // creation.
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        ThemeHelper.inflateMenu(inflater, menu);

        // The refresh item exists only when needRefreshAction is set; a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        ActivityHooks.onDestroy(this);
        super.onDestroy();

        // The fetch started by onPrepareDialog is cancelled and dropped together with its item.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        audioService = null;
        // Releases the background image's drawables when the activity is destroyed.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Position plus listOffset is the playlist index; a negative result is ignored.
        int pos = position + listOffset;
        if (pos >= 0)
        {
            playTrack(pos);
            Analytics.trackEvent("Audio", "Play", "Audio49735");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle entries leave processed false, so they are also offered to
     * ThemeHelper.handleItem and the superclass. The repeat entries count as handled only when
     * a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean processed = false;
        switch (item.getItemId()) {

        case R.id.refresh:
            {
                // The scroll position is saved before expanding, so updateList can restore it when
                // the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio49735");
                Analytics.logEvent("Audio", "Refresh", null);
                processed = true;
            }
            break;

        case R.id.share:
            startActivity(createShareIntent());
            processed = true;
            break;

        case R.id.stop:
            if (audioService != null)
            {
                Intent intent =
                    new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass()
                    );
                startService(intent);
            }
            processed = true;
            break;

       case R.id.shuffle_mode_on:
           setPlaylistMode(ShuffleMode.SHUFFLE, null);
           break;

       case R.id.shuffle_mode_off:
           setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
           break;

       case R.id.repeat_mode_off:
           if (playlist != null)
           {
               processed = true;
               setRepeatMode(RepeatMode.OFF, null);
           }
           break;

       case R.id.repeat_mode_single:
           if (playlist != null)
           {
               processed = true;
               setRepeatMode(RepeatMode.ONE_TRACK, null);
           }
           break;

       case R.id.repeat_mode_all:
           if (playlist != null)
           {
               processed = true;
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
           }
           break;

       case R.id.goto_current_track:
           if (playlist != null)
           {
               // Jumps only when the service plays this playlist and it has a current index; the
               // list row is that index minus listOffset. Otherwise a no_current_track toast is
               // shown.
               if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.getCurrentIndex() != -1)
               {
                   getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                   processed = true;
                   break;
               }
           }
           Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
           processed = true;
           break;
        }

        return processed || ThemeHelper.handleItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saving here keeps scroll offset and current track when the screen is left; updateList
        // restores them.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog aDialog) {
        super.onPrepareDialog(id, aDialog);

        switch (id) {
        case 2: // Track Info
            {
                 // Each optional field shows its heading, separator line and text when non-empty,
                 // and hides all three otherwise; the title falls back to track_has_no_title.
                 if (showingTrackInfo &&
                    trackInfoView != null)
                {
                    // Update title

                    TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (view != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                            view.setText(trackInfoTitle);
                        else
                            view.setText(getString(R.string.track_has_no_title));
                    }

                    // Update Artist

                    String artist = trackInfoArtist;
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View separator = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView)trackInfoView.findViewById(R.id.artist_text);

                    if (artist != null && artist.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (separator != null)
                            separator.setVisibility(View.VISIBLE);
                        if (view != null)
                        {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (separator != null)
                            separator.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    // Update Album

                    String album = trackInfoAlbum;
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    separator = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView)trackInfoView.findViewById(R.id.album_text);

                    if (album != null && album.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (separator != null)
                            separator.setVisibility(View.VISIBLE);
                        if (view != null)
                        {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (separator != null)
                            separator.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    // Update Year

                    String year = trackInfoYear;
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    separator = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView)trackInfoView.findViewById(R.id.year_text);

                    if (year != null && year.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (separator != null)
                            separator.setVisibility(View.VISIBLE);
                        if (view != null)
                        {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (separator != null)
                            separator.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    // Update Shoutcast

                    String shoutcast = trackInfoShoutcast;
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    separator = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                    if (shoutcast != null && shoutcast.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (separator != null)
                            separator.setVisibility(View.VISIBLE);
                        if (view != null)
                        {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (separator != null)
                            separator.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }

                    // Update Description

                    String description = trackInfoDescription;
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    separator = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView)trackInfoView.findViewById(R.id.description_text);

                    if (description != null && description.length() > 0)
                    {
                        if (heading != null)
                            heading.setVisibility(View.VISIBLE);
                        if (separator != null)
                            separator.setVisibility(View.VISIBLE);
                        if (view != null)
                        {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);

                            ScrollView scrollView =
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                // Posted so it runs after the scroll view has laid out the new
                                // text.
                                scrollView.post(
                                        new Audio49735$TrackInfoScrollRunnable(this, scrollView)
                                    );
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                            heading.setVisibility(View.GONE);
                        if (separator != null)
                            separator.setVisibility(View.GONE);
                        if (view != null)
                            view.setVisibility(View.GONE);
                    }
                }
            }
            break;

        case 3: // Getting info message
            {
                // Runs each time dialog 3 is shown, so each showing starts a new fetch; its task
                // is kept in infoTask for onDestroy.
                AudioItem item = pendingItem;
                if (item != null)
                {
                    // Live streams are looked up by stream URI, packaged assets are read from the
                    // file itself, and other items are fetched remotely by URI.
                    if (item.getType().isLiveStream())
                    {
                        pendingItem = item;
                        RemoteTrackInfoLoader loader =
                            new RemoteTrackInfoLoader(
                                new Audio49735$TrackInfoCallback(this, item)
                            );
                        infoTask = loader;
                        loader.execute(new String[] { item.getUri() });
                    }
                    else
                    {
                        pendingItem = item;

                        final Audio49735$TrackTagsCallback callback =
                            new Audio49735$TrackTagsCallback(this, item);

                        if (item.isAsset())
                        {
                            MetadataLoader loader = new MetadataLoader(callback);
                            infoTask = loader;
                            try {

                                // Example: folder "music" and URI "a.mp3" open the asset
                                // "music/a.mp3"; a null or empty folder uses the URI alone.
                                String filename = item.getUri();
                                String folder = (playlist != null) ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder))
                                    filename = folder + "/" + filename;
                                loader.execute(
                                        new AssetFileDescriptor[] { getAssets().openFd(filename) }
                                    );
                            }
                            catch (IOException exc) {
                                // If the asset can't be opened, the fetch state is cleared and an
                                // error runnable is posted instead of a result.
                                exc.printStackTrace();
                                infoTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(
                                            new Audio49735$TrackInfoErrorRunnable(this, item)
                                        );
                                }
                            }
                        }
                        else
                        {
                            RemoteInfoTask task = new RemoteInfoTask(callback);
                            infoTask = task;
                            task.execute(new String[] { item.getUri() });
                        }
                    }
                }
                else
                {
                    // Without an item, a no-info runnable is posted and the failure is logged.
                    if (handler != null)
                        handler.post(
                                new NoTrackInfoRunnable(this)
                            );
                    Analytics.logEvent("Audio", "Show Track Info", "Error (AudioItem null)");
                }
            }
            break;

        case 0:
            DialogFactory.prepareDialog(aDialog);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Checks the submenu entries that match the stored modes; any shuffle mode other than
        // SEQUENTIAL checks the "on" entry.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                ShuffleMode mode = getPlaylistMode();

                int id =
                    mode == ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();

                int id;
                switch (mode) {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                default:
                    id = R.id.repeat_mode_off;
                    break;
                }
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: EXPANDED expands again, SAVED reloads with a one-day
        // limit, and other statuses change nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status =
                Audio49735_PlaylistManager.getStatus(
                    Audio49735.this
                );
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it to the list once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();

        // Stored in the field as well as the bundle.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is recorded only while the info dialog is showing and its
        // view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
        ThemeHelper.applyNavigation(getSupportActionBar(), themeId);
        // The player type is refreshed from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds with the START action and player type 0 unless already bound or a bind is pending.
        if (!serviceBound && !bindRequested) {
            // Bind to the audio service to follow its playback.
            bindRequested = true;
            Intent intent = new Intent("teldedor.burundiradio.audio.action.START", null, this, AudioService.class);
            intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);

            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null; onStop unregisters and nulls
        // them, so each start registers each receiver once.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("teldedor.burundiradio.broadcast.STATE_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio49735$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(
                        audioServiceReceiver,
                        filter
                    );
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("teldedor.burundiradio.SetRingtoneService.RINGTONE_SET");
            filter.addAction("teldedor.burundiradio.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio49735$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(
                        ringtoneReceiver,
                        filter
                    );
            }
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio49735$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(
                        playlistManagerReceiver,
                        filter
                    );
            }
        }

        // Brings the seek bar, times and buttons in line with the service's current state.
        refreshControls();

        Analytics.trackScreen(this, "Audio");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable &&
            !Audio49735_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds when bound or when a bind was requested, then clears both flags so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped, so the next refreshControls looks them up again and
        // reloads the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityHooks.onStop(this);

        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {

    }
}
