package teldedor.burundiradio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Manages a playlist by loading it from a file, expanding it with track data taken from
 * string array resources, and saving it to a file for future use.
 * 
 * This is an {@link IntentService} so that these actions run in a background worker thread.
 * Results are reported through broadcasts and the current status is kept in shared preferences.
 */
public class Podcast10016_PlaylistManager extends IntentService {
	/** A prefix for all control actions and broadcasts */
	private static final String PREFIX = "teldedor.burundiradio.Podcast10016.PlaylistManager."; 
	
	/** The shared preference {@code name} for storing status. */
	private static final String STATUS_SHARED_PREF_NAME = "teldedor.burundiradio.Podcast10016.PlaylistManager";
	
	/** The {@code key} when storing the status to a saved map.*/
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Key of the status name passed in an error or not-loaded broadcast.
	 */
	private static final String EXTRA_STATUS = "teldedor.burundiradio.PlaylistManager.extra.STATUS";
	
	
	/*======================== Control actions ========================*/
	/**
	 * Action used to request a playlist be loaded from a file.
	 * 
	 * @see #ACTION_EXPAND
	 */
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";

	/**
	 * Action used to ask the current playlist be expanded with the track
	 * data of string array resources.
	 * 
	 * @see #ACTION_LOAD
	 */
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";

	/** Action used to request the current playlist be saved to a file. */
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
 
	/**
	 * Action used by an activity/service to request the running task
	 * be canceled.
	 * @see #ACTION_EXPAND
	 */
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	
	/**
	 *  The extra key used to store a {@code String} filename to load or save a playlist.
	 *   */
	private static final String EXTRA_FILENAME = "teldedor.burundiradio.PlaylistManager.extra.FILENAME";
	
	/**
	 * The extra key for the maximum age to load a saved playlist,
	 * {@link #MAX_AGE_DEFAULT} if missing.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The product fits in an int before it is
	 * widened to long.
	 */
	private static final long MAX_AGE_DEFAULT  = 24 * 60 * 60 * 1000;

	/** The resource id of a string array resource to be used when expanding a playlist. */
	private static final String EXTRA_FILES_RES_ID = "teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * Like the files id, this is read only for ACTION_EXPAND. A missing extra reads as 0.
	 */
	private static final String EXTRA_TITLES_RES_ID = "teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	/** An intent extra key. If {@code true} and a playlist is expanded, it will also be 
	 * saved to the given file.
	 */
	private static final String EXTRA_SAVE = "teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	
	// ============================ Broadcast identification values =========================

	/** An intent extra with a {@link String} maps to storage helper file names. */
	private static final String EXTRA_STORAGE_HELPER_FILENAME = "teldedor.burundiradio.PlaylistManager.extra.FILENAME";

	/** An intent extra with a {@link String} maps to a playlist id. */
	private static final String EXTRA_PLAYLIST_ID = "teldedor.burundiradio.PlaylistManager.extra.PLAYLIST_ID";
	
	/**
	 * Sent with the status that caused it. That is NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";

	private static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	
	/**
	 * Static, so it outlives a service instance and is shared by every caller. ACTION_EXPAND and
	 * ACTION_SAVE work only on what a load or setCurrentPlaylist left here.
	 */
	private static Playlist currentPlaylist;
	
	private static final String PLAYLIST_SAVED_BROADCAST = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR_BROADCAST = PREFIX + "broadcast.ERROR";
	
	/**
	 * Mirrors the value committed to preferences. broadcastError reads this field, so setStatus
	 * must run before it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Set to {@code true} when a cancel action arrives. */
	private volatile boolean cancelRequested;

	/**
	 * Written on the worker thread and cancelled from the main thread in onStartCommand, hence
	 * volatile. It holds whichever load or save task ran last.
	 */
	private volatile PlaylistStorage storage;

	private volatile PlaylistBuilder expander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	//========================================= Constructors =============================================
	/**
	 * Default public non-arg constructor required by {@link IntentService}.
	 */
	public Podcast10016_PlaylistManager() {
		// The name given to IntentService labels its worker thread.
		super("Podcast10016_PlaylistManager");
	}

	/**
	 * Helper method to actually load the playlist.
	 * @param playlistFileName - the name of the file to open.
	 * @param maxAge - maximum age in milliseconds for a saved playlist to be loaded.
	 * If the age is greater than this, then a STALE status is set and null is returned.
	 * @return - the loaded {@link Playlist}, {@code null} if none found.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAge) {
		long loadAttemptTime;
		Playlist playlist = null;
		storage = new PlaylistStorage();

		if (storage != null) {
			 try {
				loadAttemptTime = System.currentTimeMillis();
				storage.load(this, playlistFileName);
				if (!storage.isCancelled() && !storage.isFailed()) {
					// Age is measured from when the load began, not when it ended.
					long fileAgeMillis = loadAttemptTime - storage.timestamp;
					// A maxAge of zero or less turns the check off, and a timestamp in the future
					// counts as stale. With the default, a file saved 25 hours ago is 90,000,000
					// ms old and is rejected; one saved 23 hours ago loads.
					if (maxAge > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			 } catch (FileNotFoundException f) {
					setStatus(PlaylistStatus.NOT_FOUND);
			 } catch (IOException e) {
				 e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Reads the last saved status from the shared preferences.
	 * @param c
	 * @return the saved status, {@link PlaylistStatus#UNKNOWN} if none is saved.
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The status is read from preferences rather than from an instance, so any component can
		// query it while the service runs or after it stops.
		SharedPreferences pref = c.getSharedPreferences(STATUS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if (pref != null
			&& pref.contains(STATUS_KEY) ) {
			// The stored name must match a PlaylistStatus constant, since valueOf throws
			// IllegalArgumentException otherwise.
			status = PlaylistStatus.valueOf(
					pref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	 	
	}
	
	/**
	 * Convenience static setter for this class.
	 * @param playlist the new playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Podcast10016_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Save a {@link Playlist} to persistent storage. Helper method, which
	 * takes care of the status and the broadcasts.
	 * @param playlist - the playlist to save.
	 * @param filename - a filename to save this playlist to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// No playlist, or a null or empty name, ends in ERROR_SAVING and an error broadcast before
		// any storage is created.
		if (playlist == null 
			|| filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		} else {
			setStatus(PlaylistStatus.SAVING); 
			// Replaces the storage field, so a cancel arriving from now on targets the save task.
			storage = new PlaylistStorage(playlist);
		}
		if (storage == null) {
			return;
		}
		try {
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent i = new Intent();
			i.setAction(PLAYLIST_SAVED_BROADCAST);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra(EXTRA_STORAGE_HELPER_FILENAME, filename);
			sendBroadcast(i);
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} // end catch io error
	}
	
	/** 
	 * Set and save a status change.
	 * @param newState
	 */
	private void setStatus(PlaylistStatus newState) {
		status = newState;
		SharedPreferences prefs = getSharedPreferences(STATUS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(STATUS_KEY, newState.name());
				// commit writes synchronously, so the status is stored before any broadcast that
				// follows, and the static queries see it.
				ed.commit();
			}
		}
	}	
	private void broadcastError(String fileName, String playlistId) {
		Intent i;
		i = new Intent();
		i.setAction(ERROR_BROADCAST);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, which tells receivers which operation failed and how.
		i.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			i.putExtra(EXTRA_STORAGE_HELPER_FILENAME, fileName);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(i);
	}
	
	/**
	 * Convenience method to see if the playlist is being expanded.
	 * @param c
	 * @return
	 */
	static boolean isExpanding(ContextWrapper c) {
		return Podcast10016_PlaylistManager.getStatus(c) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience method to see if we are loading or expanding the playlist.
	 * @param c
	 * @return
	 */
	static boolean isLoadingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = Podcast10016_PlaylistManager.getStatus(c);
		return status == PlaylistStatus.LOADING 
			|| status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience method to see if we are saving or expanding the playlist.
	 * @param c
	 * @return
	 */
	static boolean isSavingOrExpanding(ContextWrapper c) {
		PlaylistStatus status = Podcast10016_PlaylistManager.getStatus(c);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Storage is not marked cancelled while the status is SAVING, so a save underway is not cut
	 * short here. An active expander is cancelled whatever the status.
	 */
	@Override
	public void onDestroy() {
		// Cancel storage tasks if they are active.
		if (status != PlaylistStatus.SAVING
			&& storage != null 
			&& (storage.isRunning() || storage.isPending())) {
			storage.state = CancelReason.CANCELLED;
		}
		// Cancel expander if it is active.
		if (expander != null 
			&& (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		Playlist playlist = null;
		String filename;
		long maxAge;
		if (intent == null) {
			return;
		}
		action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			filename = intent.getStringExtra(EXTRA_FILENAME);
			maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_DEFAULT);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);	
			} else {
				playlist = loadPlaylist(filename, maxAge);
				// Checked after the load returns, because a cancel from onStartCommand can arrive
				// while loading runs on this thread. A cancel takes priority over the load result.
				if (cancelRequested
					|| (storage != null && storage.isCancelled())
					|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {		
					if (playlist != null) {
						// got the stored playlist
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Only a loaded playlist replaces the current one, and it is set
							// before the broadcast so a receiver calling getCurrentPlaylist sees
							// it. A stale or failed load leaves the previous one in place.
							currentPlaylist = playlist;
							// This key string is the same as EXTRA_FILENAME, so receivers find the
							// name under the key used in the request.
							i.putExtra(EXTRA_STORAGE_HELPER_FILENAME, filename);
							sendBroadcast(i);
						}
					} else {
						// notify someone no playlist was found.
						Intent i = new Intent();
						i.setAction(PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_STORAGE_HELPER_FILENAME, filename);
						sendBroadcast(i);
					}
				} // end of cancel else
			} // end if filename correct

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			//the possibly partial playlist we are expanding.
			Playlist oldPlaylist = Podcast10016_PlaylistManager.currentPlaylist;
			String oldPlaylistId = null;
			
			// Expanding needs a playlist already loaded or set. Without one, the error broadcast
			// carries neither filename nor id.
			if (oldPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else {
				
				int filesResId, titlesResId, descResId, typesResId;
				boolean save = false;
				oldPlaylistId = oldPlaylist.getId();
					// All four ids must name string array resources. A missing extra reads as 0,
					// which getStringArray rejects with Resources.NotFoundException.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// The save flag is only read when the filename is not empty. savePlaylist
					// itself rejects a null or empty name with ERROR_SAVING.
					if (!"".equals(filename)) {
						save = intent.getBooleanExtra(EXTRA_SAVE,
								false);
					}
						
					// skip all this logic if canceled
					if (cancelRequested) {
						playlist = null; // for clarity.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylist.getId());
						return;
					} else {
					if (oldPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// A new expander is made for each request and kept in the field, so
							// onStartCommand and onDestroy can cancel it mid-build.
							expander = new PlaylistBuilder(
									oldPlaylist.getId(), 
									oldPlaylist.getName());
							if (expander != null) {
								String [] files =  res.getStringArray(filesResId);
								String [] titles = res.getStringArray(titlesResId);
								String [] descriptions = res.getStringArray(descResId);
								String [] types = res.getStringArray(typesResId);
								// A null list result indicates an error
								playlist = expander.
										setType(oldPlaylist.getType())
										.setCreationTime(oldPlaylist.getCreationTime())
										.setDescription(oldPlaylist.getDescription())
										.setModificationTime(oldPlaylist.getModificationTime())
										.addTracks(files, titles, descriptions, types)
										.build();
							}
						}
						
					}
				} // end first cancel else
			
					// Cancellation is tested before the result, so a build cancelled part way
					// reports CANCELLED_EXPANDING rather than ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, oldPlaylistId);
					} else if (playlist != null) {
						// we have an expanded playlist to use
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							
							// The expanded playlist replaces the current one before the broadcast,
							// so receivers read the new one.
							currentPlaylist = playlist;
							i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							 sendBroadcast(i);
						}
						// Saving happens after the EXPANDED broadcast, so the status moves on to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, oldPlaylistId);
					}
			} // end else we have a previous playlist
		} else if (ACTION_SAVE.equals(action)) {
			// Saves whatever currentPlaylist holds. A null playlist or filename ends in
			// ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(Podcast10016_PlaylistManager.currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// cancelling is handled in onStartCommand
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action;
		if (intent != null) {
			action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches the running task at once instead of waiting behind it in onHandleIntent.
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (storage != null) {
					storage.state = CancelReason.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stop the intent service
				stopSelf();
			}
		}
		// After stopSelf the cancel intent is still handed to IntentService. onHandleIntent
		// ignores ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}

}
