/*
 * Runs playlist work on an IntentService worker thread, handling LOAD, EXPAND, SAVE and CANCEL
 * intents. A static currentPlaylist is shared by every instance: LOAD fills it from storage,
 * EXPAND rebuilds it with tracks taken from string-array resources, and SAVE writes it out, so
 * EXPAND and SAVE act on whatever LOAD or setCurrentPlaylist left there. Each step records a
 * status both in a field and in private shared preferences, and the static getStatus lets other
 * components read it. Results go out as broadcasts. CANCEL is caught in onStartCommand on the main
 * thread, because an intent queued behind running work would reach the worker too late.
 */
package teldedor.burundiradio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio49735_PlaylistManager extends IntentService {

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Set on the main thread by CANCEL and read by the worker, hence volatile; nothing resets it,
	 * so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns a playlist only when the file loads and is fresh; STALE, NOT_FOUND and ERROR_LOADING
	 * all return null. Age is the load start time minus the stored timestamp: with maxAge
	 * 86,400,000 and a timestamp 90,000,000 ms earlier, age 90,000,000 exceeds it, so the result
	 * is STALE. A timestamp in the future gives a negative age and is also stale, and maxAge of 0
	 * or less turns the check off.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliseconds) {

		Playlist loadedPlaylist = null;

		// Assigned to the field before load starts so that a CANCEL arriving meanwhile can mark
		// this storage cancelled.
		storage = new PlaylistStorage();

		if (storage != null) {

			try {

				long t0 = System.currentTimeMillis();

				storage.load(this, filename);

				// A cancelled load matches neither branch and leaves the status at LOADING;
				// onHandleIntent detects the cancellation afterwards and reports it.
				if (!storage.isCancelled() && !storage.isFailed()) {

					// check age
					long ageMilli = (t0 - storage.timestamp);
					if (maxAgeMilliseconds > 0 && (ageMilli < 0 || ageMilli > maxAgeMilliseconds)) {
						// status STALE

						setStatus(PlaylistStatus.STALE);

					} else {
						// still fresh

						loadedPlaylist = storage.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);

					}

				} else if (storage.isFailed()) {

					setStatus(PlaylistStatus.ERROR_LOADING);

				}

			} catch (FileNotFoundException e) {

				// not found = null

				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {

				e.printStackTrace();

				// error loading file

				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}

		return loadedPlaylist;

	}

	/**
	 * Replaced by each load or save; the main thread reads it to cancel the work in progress.
	 */
	private volatile PlaylistStorage storage;

	/**
	 * Reads the persisted status so any context can poll progress without holding a service
	 * instance; UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper
				.getSharedPreferences("teldedor.burundiradio.Audio49735.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {

			if (prefs.contains("STATUS")) {

				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

			}

		}

		return status;

	}

	static boolean isExpanding(ContextWrapper contextWrapper) {

		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;

	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus status = getStatus(contextWrapper);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus status = getStatus(contextWrapper);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

	}

	/**
	 * Lets callers install a playlist for EXPAND or SAVE without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {

		currentPlaylist = playlist;

	}

	/**
	 * A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and an error
	 * broadcast, as does an IOException. On success the early return skips that error path after
	 * SAVED and PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStorage(playlist);

			if (storage == null) {

				return;

			}

			try {

				storage.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();

				intent.setAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_SAVED");

				intent.addCategory(Intent.CATEGORY_DEFAULT);

				intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);

				sendBroadcast(intent);

				return;

			} catch (IOException e) {

				// error saving file

				e.printStackTrace();

			}

		}

		setStatus(PlaylistStatus.ERROR_SAVING);

		broadcastError(filename, null);

	}

	/**
	 * Receivers learn which failure happened from the status name attached here, so setStatus must
	 * run before this call; filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();

		intent.setAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.ERROR");

		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {

			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);

		}

		if (playlistId != null) {

			intent.putExtra("teldedor.burundiradio.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		}

		sendBroadcast(intent);

	}

	/**
	 * In-memory copy of the last status set; the error and not-loaded broadcasts read it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * commit writes synchronously, so a getStatus call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus playlistStatus) {

		status = playlistStatus;

		SharedPreferences prefs = getSharedPreferences("teldedor.burundiradio.Audio49735.PlaylistManager", Context.MODE_PRIVATE);

		if (prefs != null) {

			SharedPreferences.Editor edit = prefs.edit();

			if (edit != null) {

				edit.putString("STATUS", playlistStatus.name());

				edit.commit();

			}

		}

	}

	/**
	 * Static, so the playlist outlives a single service instance and is shared by all of them.
	 */
	private static Playlist currentPlaylist;

	public Audio49735_PlaylistManager() {

		super("Audio49735_PlaylistManager");

	}

	@Override
	public void onCreate() {

		super.onCreate();

		return;

	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy. The CANCEL intent is still passed to super and queued, and onHandleIntent
	 * ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {

			String action = intent.getAction();

			if ("teldedor.burundiradio.Audio49735.PlaylistManager.action.CANCEL".equals(action)) {

				cancelled = true;

				if (storage != null) {

					storage.state = CancelReason.CANCELLED;

				}

				if (expander != null) {

					expander.cancel();

				}

				stopSelf();

			}

		}

		return super.onStartCommand(intent, flags, startId);

	}

	private volatile PlaylistBuilder expander;

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			String action = intent.getAction();

			if ("teldedor.burundiradio.Audio49735.PlaylistManager.action.LOAD".equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME");

				// With no max-age extra, playlists older than one day count as stale.
				long maxAgeMilliseconds = intent.getLongExtra("teldedor.burundiradio.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				if (filename != null && !"".equals(filename)) {

					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);

					// Cancellation wins over a successful load, so a playlist that loads after
					// CANCEL is dropped.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {

						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(filename, null);

					} else if (loadedPlaylist != null) {

						if (loadedPlaylist != null) {

							Intent broadcast = new Intent();

							broadcast.setAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_LOADED");

							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Updated before the broadcast is sent so that receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = loadedPlaylist;

							broadcast.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(broadcast);

						}

					} else {

						Intent broadcast = new Intent();

						broadcast.setAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						// The status here is NOT_FOUND, STALE or ERROR_LOADING.
						broadcast.putExtra("teldedor.burundiradio.PlaylistManager.extra.STATUS", status.name());

						broadcast.putExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(broadcast);

					}

				} else {

					// error, invalid filename

					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(filename, null);

				}

			} else if ("teldedor.burundiradio.Audio49735.PlaylistManager.action.EXPAND".equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Local snapshot, so a concurrent setCurrentPlaylist does not change the playlist
				// being expanded.
				Playlist playlistToExpand = currentPlaylist;

				String playlistToExpandId = null;

				Playlist expandedPlaylist = null;

				if (playlistToExpand != null) {

					playlistToExpandId = playlistToExpand.getId();

					int filesResId =
							intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.FILES_RES_ID", 0);

					int namesResId =
							intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.TITLES_RES_ID", 0);

					int descriptionsResId =
							intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

					int trackTypesResId =
							intent.getIntExtra("teldedor.burundiradio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					String filename =
							intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME");

					// Saving needs the flag to be true and a filename that is not empty; a null
					// filename passes this test, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !("".equals(filename)) &&
							intent.getBooleanExtra("teldedor.burundiradio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// When cancelled before building, no expander is created and the method
					// returns right after the error broadcast.
					if (cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistToExpand.getId());

						return;

					} else if (playlistToExpand != null) {

						Resources resources = getResources();

						if (resources != null) {

							// Kept in a field so that a CANCEL can call cancel() while tracks are
							// being added or built.
							expander = new PlaylistBuilder(playlistToExpand.getId(), playlistToExpand.getName());

							if (expander != null) {

								String[] files = resources.getStringArray(filesResId);

								String[] names = resources.getStringArray(namesResId);

								String[] descriptions = resources.getStringArray(descriptionsResId);

								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// Copies metadata, owner, expand, shuffle and repeat modes from
								// the current playlist, then appends tracks from four string
								// arrays read in the same order.
								expandedPlaylist = expander
										.setDescription(playlistToExpand.getDescription())
										.setType(playlistToExpand.getType())
										.setCreationTime(playlistToExpand.getCreationTime())
										.setModificationTime(playlistToExpand.getModificationTime())
										.setOwner(playlistToExpand.owner)
										.setExpandMode(playlistToExpand.expandMode)
										.setShuffleMode(playlistToExpand.getShuffleMode())
										.setRepeatMode(playlistToExpand.getRepeatMode())
										.addTracks(files, names, descriptions, trackTypes)
										.build();

							}

						}

					}

					// The cancel check comes before the null check, so a build stopped by CANCEL
					// is reported as cancelled and not as an error.
					if (expander != null && expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistToExpandId);

					} else if (expandedPlaylist == null) {

						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistToExpandId);

					} else {

						setStatus(PlaylistStatus.EXPANDED);

						if (expandedPlaylist != null) {

							Intent broadcast = new Intent();

							broadcast.setAction("teldedor.burundiradio.Audio49735.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

							broadcast.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = expandedPlaylist;

							broadcast.putExtra("teldedor.burundiradio.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

							sendBroadcast(broadcast);

						}

						// This save runs on the worker thread and moves the status on from
						// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {

							savePlaylist(expandedPlaylist, filename);

						}

					}

				} else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);

				}

			} else if ("teldedor.burundiradio.Audio49735.PlaylistManager.action.SAVE".equals(action)) {

				// savePlaylist sets SAVING again and handles a null playlist or filename itself.
				setStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra("teldedor.burundiradio.PlaylistManager.extra.FILENAME"));

			} else if ("teldedor.burundiradio.Audio49735.PlaylistManager.action.CANCEL".equals(action)) {

				// cancellation is handled in onStartCommand

			}

		}

		return;

	}

	/**
	 * Storage is left alone while a save is in progress, so a write is not cut off; a running or
	 * pending expander is always cancelled.
	 */
	@Override
	public void onDestroy() {

		if (status != PlaylistStatus.SAVING) {

			if (storage != null && (storage.isRunning() || storage.isPending())) {

				storage.state = CancelReason.CANCELLED;

			}

		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {

			expander.cancel();

		}

		super.onDestroy();

		return;

	}

}
