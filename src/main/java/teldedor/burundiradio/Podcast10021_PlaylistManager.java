/*
 * Runs playlist work on the queue of a background IntentService. LOAD reads a stored playlist and
 * checks its age, EXPAND rebuilds the current playlist with tracks taken from four string-array
 * resources, and SAVE writes the current playlist to a file. Each successful result becomes the
 * static currentPlaylist, which other code in the package reads or replaces through the static
 * accessors. Status changes go through setStatus, which also writes them to a private
 * SharedPreferences file so the static helpers can report progress from any context, and each
 * outcome is announced by a broadcast. CANCEL intents are caught on the main thread in
 * onStartCommand and set flags that the worker thread checks after each step.
 */
package teldedor.burundiradio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast10021_PlaylistManager extends IntentService {
    /*
    * Static fields
     */
    private static Playlist currentPlaylist = null;
    /*
    * Fields
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Builder for the EXPAND being handled. It is kept in a field so onStartCommand and onDestroy,
     * which run on the main thread, can cancel it while onHandleIntent builds on the worker
     * thread; volatile makes the new reference visible across the two threads.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a CANCEL intent and never cleared here, so once it is true every later LOAD or EXPAND
     * handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast read it, and onDestroy uses it to leave a save in progress
     * alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor
     */
    public Podcast10021_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Podcast10021_PlaylistManager");
    }

    /**
     * Returns current playlist
     * @return Playlist instance
     */
    static Playlist getCurrentPlaylist() {
        // Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    /**
     * Loads a Playlist instance from a file
     * @param filename
     * @param maxAge
     * @return Playlist instance
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null unless the file loads, is not cancelled and passes the age check.
        Playlist playlist = null;

        // The store goes into the field before loading starts, so a CANCEL or onDestroy on the
        // main thread can mark it cancelled mid-load.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // The clock is read before the load, so a slow read does not add to the measured
                // age.
                final long currentTime = System.currentTimeMillis();
                playlistStore.load(
                        this,
                        filename
                );
                // If the load was cancelled, the status stays at whatever the caller set (LOADING)
                // and null is returned; a failure without throwing sets ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Age in milliseconds, taken from the store's timestamp once the load has
                    // finished.
                    long age = currentTime - playlistStore.timestamp;
                    // A maxAge of zero or below turns the check off, and a timestamp later than
                    // now gives a negative age, which counts as stale. Example: maxAge 3600000
                    // (one hour) with data stamped two hours earlier gives age 7200000, which is
                    // greater, so the status is STALE and null is returned.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is taken from the store only after it passes the age check,
                        // so stale data never becomes current.
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // This catch comes before the IOException one because FileNotFoundException is its
                // subclass; in the other order a missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Get stored playlist manager status
     * @param context
     * @return PlaylistStatus
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        // UNKNOWN is returned when the key has never been written to this preference file.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("teldedor.burundiradio.Podcast10021.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // setStatus stores the enum's name(), which valueOf maps back to the same constant.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Set current playlist
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Installs a playlist that a later SAVE or EXPAND in this service will work on.
        Podcast10021_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes a playlist to a file
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename is rejected before storage is touched, and
        // ERROR is broadcast with whatever filename was given.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The new store wraps the playlist and replaces the field, so onDestroy sees this save
            // and, while the status is SAVING, does not cancel it.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(
                            this,
                            filename
                    );
                    // SAVED is stored before the broadcast, so a receiver that calls
                    // getStoredStatus sees the final state.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Sets the status of the playlist manager
     * @param status
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first so that broadcastError, called right after in several paths,
        // reads the new value.
        this.status = status;
        SharedPreferences sp = getSharedPreferences("teldedor.burundiradio.Podcast10021.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                // commit() writes synchronously, unlike apply(), so the static status checks see
                // the new value as soon as this returns; it blocks the caller, which in every call
                // here is the worker thread.
                spe.commit();
            }
        }
    }

    /**
     * Broadcasts an error
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        // The ERROR broadcast carries the current status name, which tells receivers which step
        // failed, for example ERROR_SAVING or CANCELLED_EXPANDING; filename and playlist id are
        // added only when they are non-null.
        Intent intent = new Intent();
        intent.setAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null)       intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)     intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * Returns whether a Playlist instance is being expanded
     * @param context
     * @return boolean isExpanding
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the field, so it works from any context without a
        // reference to the running service.
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether a Playlist instance is being loaded or expanded
     * @param context
     * @return boolean isLoadingOrExpanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStoredStatus(context);
        // True during both the load step and the expand step.
        return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether a Playlist instance is being saved or expanded
     * @param context
     * @return boolean isSavingOrExpanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStoredStatus(context);
        // Together SAVING and EXPANDING cover the expand and the later save of an EXPAND that is
        // asked to save afterwards.
        return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Called when the Android service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when the Android service is destroyed
     */
    @Override
    public void onDestroy() {
        // A store that is pending or running is marked cancelled so an unfinished load stops, but
        // not while the status is SAVING, so a write already under way is not interrupted by the
        // service being destroyed.
        if ( status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning()) ) {
            playlistStore.state = CancelReason.CANCELLED;
        }
        // An unfinished expansion is cancelled; onHandleIntent then sees isCancelled() and reports
        // CANCELLED_EXPANDING.
        if (expander != null &&
                (expander.isPending() || expander.isRunning()) ) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called to handle the service intents
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("teldedor.burundiradio.Podcast10021.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored first so isLoadingOrExpanding reports true for the whole
                // request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME");
                // A missing max-age extra defaults to one day; a caller can pass zero or less to
                // accept data of any age.
                final long maxAge = intent.getLongExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // Cancellation takes precedence over the load result: even a fully read
                    // playlist is dropped and not made current.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent playlistLoaded = new Intent();
                            playlistLoaded.setAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast is sent, so
                            // receivers can fetch it with getCurrentPlaylist.
                            currentPlaylist = loadedPlaylist;
                            playlistLoaded.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoaded);
                        }
                    } else {
                        Intent playlistNotLoaded = new Intent();
                        playlistNotLoaded.setAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        playlistNotLoaded.putExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoaded.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoaded);
                    }
                }
            } else if ("teldedor.burundiradio.Podcast10021.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on whatever is current when it starts; the local copy keeps a later
                // setCurrentPlaylist from changing the source mid-build.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();
                    // Each resource id defaults to 0 when its extra is absent; all four must name
                    // string arrays, since Resources.getStringArray throws NotFoundException for
                    // an unknown id.
                    int filesId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME");
                    // A null filename still sets toSave when the flag is true; savePlaylist then
                    // stores ERROR_SAVING and broadcasts ERROR.
                    boolean toSave = !"".equals(filename)
                            && intent.getBooleanExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL that arrived before this point ends the request without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist    != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder starts from the source's id and name, and the chained
                            // calls carry over its description, type and both times before the
                            // tracks from the four arrays are added.
                            expander = new PlaylistBuilder(
                                    playlist.getId(),
                                    playlist.getName()
                            );
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesId);
                                String[] titles = resources.getStringArray(titlesId);
                                String[] descriptions = resources.getStringArray(descriptionsId);
                                String[] trackTypes = resources.getStringArray(trackTypesId);
                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setType(playlist.getType())
                                        .setCreationTime(playlist.getCreationTime())
                                        .setModificationTime(playlist.getModificationTime())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // Checked after build(), so a cancel from onStartCommand or onDestroy during
                    // the build discards its result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent playlistExpanded = new Intent();
                            playlistExpanded.setAction("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The source playlist is replaced only on success; on error or cancel
                            // the previous current playlist stays.
                            currentPlaylist = expandedPlaylist;
                            playlistExpanded.putExtra("teldedor.burundiradio.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(playlistExpanded);
                        }
                        // The save runs after the expand broadcast, so the status moves EXPANDED,
                        // SAVING, then SAVED or ERROR_SAVING, and receivers get PLAYLIST_EXPANDED
                        // before PLAYLIST_SAVED or ERROR.
                        if (toSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("teldedor.burundiradio.Podcast10021.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes the playlist that is current when this intent is handled, which can
                // be the result of an earlier LOAD or EXPAND in the same queue.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME")
                );
            } else if ("teldedor.burundiradio.Podcast10021.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Override of onStartCommand to intercept cancellations
     * @param intent
     * @param flags
     * @param startId
     * @return result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
            // takes queued intents one at a time on the worker thread, so only here can a CANCEL
            // reach a request that is already running.
            if ("teldedor.burundiradio.Podcast10021.PlaylistManager.action.CANCEL".equals(action)) {
                // The volatile flag and the cancelled store and builder are seen by the worker
                // thread at its next check.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = CancelReason.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id asks the service to stop regardless of later start
                // ids; onDestroy then cancels any store or builder still pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed to the superclass and queued, so it later reaches
        // onHandleIntent, where it has no effect.
        return super.onStartCommand(intent, flags, startId);
    }
}
