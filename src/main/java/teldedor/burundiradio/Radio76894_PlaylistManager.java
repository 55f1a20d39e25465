/*
 * Manages one playlist on a background IntentService queue, handling LOAD, EXPAND, SAVE and CANCEL
 * intents. LOAD reads a playlist and checks its age, EXPAND builds a new playlist from the current
 * one plus tracks from four string-array resources, and SAVE writes the current playlist to a
 * file. Successful results go into the static currentPlaylist, which stays shared within the
 * process. setStatus keeps the status in a field and in a private preference file that the static
 * helpers read, and broadcasts report each outcome. CANCEL is intercepted in onStartCommand on the
 * main thread and raises flags the worker thread checks after each step.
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

public class Radio76894_PlaylistManager extends IntentService {
    /*
    * Static fields
     */
    private static Playlist currentPlaylist = null;
    /*
    * Fields
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * The running expansion's builder, kept in a field so the main thread can cancel it from
     * onStartCommand or onDestroy; volatile makes the reference visible to both threads.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Raised by a CANCEL and never lowered here, so any later LOAD or EXPAND handled by this same
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status passed to setStatus. It feeds the STATUS extra of ERROR and PLAYLIST_NOT_LOADED
     * broadcasts, and onDestroy checks it before cancelling the store.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Constructor
     */
    public Radio76894_PlaylistManager() {
        // The name labels IntentService's worker thread.
        super("Radio76894_PlaylistManager");
    }

    /**
     * Returns current playlist
     * @return Playlist instance
     */
    static Playlist getCurrentPlaylist() {
        // Null until a LOAD or EXPAND succeeds or setCurrentPlaylist installs one.
        return currentPlaylist;
    }

    /**
     * Loads a Playlist instance from a file
     * @param filename
     * @param maxAge
     * @return Playlist instance
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Stays null unless loading succeeds, is not cancelled and the data is young enough.
        Playlist playlist = null;

        // The store is published in the field before load() so onStartCommand or onDestroy can set
        // its state to CANCELLED while it reads.
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Now is taken before reading, so time spent in load() is not counted in the age.
                final long currentTime = System.currentTimeMillis();
                playlistStore.load(
                        this,
                        filename
                );
                // A cancelled load leaves the status as LOADING and returns null; a quietly
                // failed one sets ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age = currentTime - playlistStore.timestamp;
                    // A maxAge of zero or less disables the check. A future timestamp (negative
                    // age) is stale. Example: with the default of one day, a file stamped 25 h
                    // ago has age 90000000, which is greater, so it is STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is only taken from the store once it is known to be fresh.
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // Must stay ahead of the IOException catch, as FileNotFoundException extends it;
                // swapped, a missing file would become ERROR_LOADING.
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
        // Defaults to UNKNOWN when no status was ever stored.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("teldedor.burundiradio.Radio76894.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // The stored string is the enum name() written by setStatus, so valueOf returns the
            // same constant.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Set current playlist
     * @param playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Replaces the shared playlist that later SAVE and EXPAND intents use.
        Radio76894_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes a playlist to a file
     * @param playlist
     * @param filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or an empty or null filename sets ERROR_SAVING and broadcasts ERROR
        // without creating a store.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onDestroy see this save; because the status is SAVING,
            // onDestroy leaves it running.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(
                            this,
                            filename
                    );
                    // SAVED is committed before PLAYLIST_SAVED goes out, so receivers that query
                    // the stored status see the final value.
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
        // Updated before the write so an immediate broadcastError reports this status.
        this.status = status;
        SharedPreferences sp = getSharedPreferences("teldedor.burundiradio.Radio76894.PlaylistManager", ContextWrapper.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString("STATUS", status.name());
                // commit() writes to disk before returning, so the static checks see the value at
                // once; it blocks the caller, which for every call here is the worker thread.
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
        // Every ERROR broadcast carries the status name, which says which step failed and how,
        // such as NOT_FOUND-free ERROR_LOADING or CANCELLED_LOADING; the filename and playlist id
        // extras appear only when non-null.
        Intent intent = new Intent();
        intent.setAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.ERROR");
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
        // Uses the persisted status, so callers need only a context, not the service instance.
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether a Playlist instance is being loaded or expanded
     * @param context
     * @return boolean isLoadingOrExpanding
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStoredStatus(context);
        // True while either a load or an expansion is under way.
        return  currentStatus == PlaylistStatus.LOADING ||
                currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether a Playlist instance is being saved or expanded
     * @param context
     * @return boolean isSavingOrExpanding
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = getStoredStatus(context);
        // Covers both phases of an EXPAND that saves its result afterwards.
        return  currentStatus == PlaylistStatus.SAVING ||
                currentStatus == PlaylistStatus.EXPANDING;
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
        // Cancels a pending or running store unless a save is in progress, so destroying the
        // service does not interrupt a write.
        if ( status != PlaylistStatus.SAVING &&
                playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning()) ) {
            playlistStore.state = CancelReason.CANCELLED;
        }
        // A pending or running builder is cancelled; the expand path then reports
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
            if ("teldedor.burundiradio.Radio76894.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored at once so isLoadingOrExpanding reports the request while it
                // runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME");
                // The age limit defaults to one day when the extra is absent.
                final long maxAge = intent.getLongExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // A null or empty filename fails with ERROR_LOADING before any store is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
                    // A cancel seen after loading wins over the result; the loaded playlist is
                    // discarded and not made current.
                    if (cancelled ||
                            (playlistStore != null    && playlistStore.isCancelled()) ||
                            (expander      != null && expander.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent playlistLoaded = new Intent();
                            playlistLoaded.setAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending, so a receiver can read the new playlist through
                            // getCurrentPlaylist.
                            currentPlaylist = loadedPlaylist;
                            playlistLoaded.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoaded);
                        }
                    } else {
                            Intent playlistNotLoaded = new Intent();
                            playlistNotLoaded.setAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING.
                            playlistNotLoaded.putExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS", status.name());
                        playlistNotLoaded.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(playlistNotLoaded);
                    }
                }
            } else if ("teldedor.burundiradio.Radio76894.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored before anything else so isExpanding and the other checks
                // report it during the build.
                setStatus(PlaylistStatus.EXPANDING);
                // The local copy fixes the source playlist for this request even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.getId();
                    // All four ids default to 0 when absent; each must name a string-array
                    // resource, because Resources.getStringArray throws NotFoundException for an
                    // unknown id.
                    int filesId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME");
                    // With the flag true, a null filename still sets toSave; savePlaylist then
                    // reports ERROR_SAVING through an ERROR broadcast.
                    boolean toSave = !"".equals(filename)
                                     && intent.getBooleanExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before this step stops the request before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist    != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The builder takes the source's id and name, and the chained calls
                            // copy its description, type and both times before adding tracks from
                            // the four arrays.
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
                    // building discards the result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent intNotify = new Intent();
                            intNotify.setAction("teldedor.burundiradio.Radio76894.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intNotify.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful expansion replaces the shared playlist; errors and
                            // cancels leave the old one current.
                            currentPlaylist = expandedPlaylist;
                            intNotify.putExtra("teldedor.burundiradio.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(intNotify);
                        }
                        // Saving follows the PLAYLIST_EXPANDED broadcast, so the status goes
                        // EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                        if (toSave) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if ("teldedor.burundiradio.Radio76894.PlaylistManager.action.SAVE".equals(action)) {
                // The playlist saved is the one current when this intent is handled, possibly from
                // an earlier queued LOAD or EXPAND.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        currentPlaylist,
                        intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME")
                );
            } else if ("teldedor.burundiradio.Radio76894.PlaylistManager.action.CANCEL".equals(action)) {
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
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // onStartCommand runs on the main thread when each intent arrives, whereas
            // onHandleIntent works through the queue on the worker thread, so a CANCEL can only
            // reach a running request from here.
            if ("teldedor.burundiradio.Radio76894.PlaylistManager.action.CANCEL".equals(action)) {
                // The worker thread sees the volatile flag and the cancelled store and builder at
                // its next check.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = CancelReason.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() with no start id stops the service regardless of later start ids;
                // onDestroy then cancels whatever is still pending or running.
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to the superclass, so it is queued and later reaches
        // onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
