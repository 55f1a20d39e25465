/*
 * Keeps a map of audio files and their cache states, exposes it through the CoverArtTask methods,
 * and drives the helper services that download files and load or save the map. The delegating
 * methods forward to cache, or return a neutral value (empty string, false, -1, NONE) when cache
 * is null, as it is after onDestroy. Work arrives through onStartCommand actions or direct calls.
 * FileDownloader, AudioCacheLoader and AudioCacheSaver report back by broadcast to the three
 * receivers registered in onCreate. These update cache and the shared loading and saving fields,
 * then rebroadcast the result. Switching map files goes through pendingLoad: the current map is
 * saved first, then the queued file is loaded.
 */
package teldedor.burundiradio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CoverArtTask {

	/**
	 * Typed as the interface, but saveCache casts it to AudioCacheMap to parcel it, and the loader
	 * receiver assigns a parceled AudioCacheMap, so it has to stay that concrete class.
	 */
	CoverArtTask cache = new AudioCacheMap();
	
	/**
	 * Map file whose contents are in cache. It stays empty until a LOADED reply arrives.
	 * requestFile compares against it, and onDestroy saves under it.
	 */
	String loadedFile = "";
	/**
	 * File that AudioCacheLoader is working on. The loader receiver accepts only replies naming it
	 * and resets it to empty afterwards.
	 */
	String loadingFile;
	boolean loading;
	/**
	 * Counterpart of loadingFile for AudioCacheSaver; the saver receiver matches replies against
	 * it.
	 */
	String savingFile;
	boolean saving;
	/**
	 * File to load once the running save ends; empty means nothing is queued.
	 */
	String pendingLoad = "";
	
	private final Handler handler = new Handler();
	
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	
	@Override
	public final CacheItem getItem(String key) {
		if (cache != null)
			return cache.getItem(key);
		return CacheItem.empty();
	}

	@Override
	public final String getCacheFolder() {
		if (cache != null)
			return cache.getCacheFolder();
		return "";
	}

	@Override
	public final void setListener(CacheListener listener) {
		// Only stores the listener on the service. cache keeps the ServiceCacheListener that
		// onCreate gave it.
		this.listener = listener;
	}

	@Override
	public final void setSize(String key, int size) {
		if (cache != null)
			cache.setSize(key, size);
	}

	@Override
	public final void setItem(String key, int size, CacheState state) {
		if (cache != null)
			cache.setItem(key, size, state);
	}

	@Override
	public final void setStatus(String key, CacheState state) {
		if (cache != null)
			cache.setStatus(key, state);
	}

	@Override
	public final void setLocalPath(String key, String path) {
		if (cache != null)
			cache.setLocalPath(key, path);
	}

	@Override
	public final void setDownloaded(String key, boolean downloaded) {
		if (cache != null)
			cache.setDownloaded(key, downloaded);
	}

	@Override
	public final boolean contains(String key) {
		if (cache != null)
			return cache.contains(key);
		return false;
	}

	@Override
	public final boolean hasLocalFile(String url) {
		if (cache != null)
			return cache.hasLocalFile(url);
		return false;
	}

	@Override
	public final int getSize(String key) {
		if (cache != null)
			return cache.getSize(key);
		return -1;
	}

	@Override
	public final CacheState getStatus(String key) {
		if (cache != null)
			return cache.getStatus(key);
		return CacheState.NONE;
	}

	@Override
	public final String getLocalPath(String url) {
		if (cache != null)
			return cache.getLocalPath(url);
		return "";
	}

	@Override
	public final String getSourcePath(String localPath) {
		if (cache != null)
			return cache.getSourcePath(localPath);
		return "";
	}

	@Override
	public final String computeLocalPath(String url) {
		if (cache != null)
			return cache.computeLocalPath(url);	
		return "";
	}

	/**
	 * Returns true when the file is already on disk, in which case ALREADY_IN_CACHE is broadcast
	 * and no download runs. It also returns true when a download has been handed to
	 * FileDownloader. It returns false for an empty URL, a null cache, or no network when the file
	 * is not cached. With overwriteCache false and the file present, no network is needed.
	 */
	public final boolean download(String url, boolean overwriteCache,
			boolean playOnDownload) {
		if (cache != null) {
			if (url == null || url.length() <= 0)
				return false;
			
			if (!overwriteCache && cache.hasLocalFile(url)) {
				String tpath = cache.getLocalPath(url);
				File toFile = new File(tpath);
				// A recorded path whose file has vanished falls through to a fresh download.
				if (toFile.exists()) {
					cache.setStatus(url, CacheState.READY);
					Intent cached = new Intent();
					cached.setAction("teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE");
					cached.addCategory(Intent.CATEGORY_DEFAULT);
					cached.putExtra("teldedor.burundiradio.extra.FROM_URI", url);
					cached.putExtra("teldedor.burundiradio.extra.TO_PATH", tpath);
					cached.putExtra("teldedor.burundiradio.extra.AUTOPLAY", playOnDownload);
					sendBroadcast(cached);
					return true;
				}
			}
			
			if (NetworkStatus.isAvailable()) {
				cache.setStatus(url, CacheState.QUEUED);
	
				// create the destination directory if necessary
				File dir = new File(cache.getCacheFolder());
				dir.mkdirs();
	
				// create the destination path and start the download
				String tpath = cache.computeLocalPath(url);
				// The computed path is stored first, so the TO_PATH extra and later getLocalPath
				// calls give the same value.
				cache.setLocalPath(url, tpath);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("teldedor.burundiradio.extra.FROM_URI", url);
				intent.putExtra("teldedor.burundiradio.extra.TO_PATH", cache.getLocalPath(url));
				intent.putExtra("teldedor.burundiradio.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", playOnDownload);
				// OVERWRITE is sent as false even when overwriteCache is true; overwriteCache only
				// decides whether the cached copy above is used.
				intent.putExtra("teldedor.burundiradio.extra.OVERWRITE", false);
				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra("teldedor.burundiradio.extra.UNACCEPTABLE_MIME_TYPES",
						unacceptableMimeTypes);
				startService(intent);
				return true;
			}
		}
		
		return false;
	}	
	
	/**
	 * Returns true whenever the network is available and the cache reports a local file, even when
	 * the stored path is empty and nothing is done. Without network it returns false, even for a
	 * cached file. An existing file is handed to FileDeleteTask, with a DeleteCallback that
	 * carries the URL and the path.
	 */
	public final boolean deleteCachedFile(String url) {
		if (cache != null) {
			if (url == null || url.length() <= 0)
				return false;
			if (NetworkStatus.isAvailable() && cache.hasLocalFile(url)) {
				final String tpath = cache.getLocalPath(url);

				if (tpath != null && tpath.length() > 0) {
					File toFile = new File(tpath);

					// If the file is already gone, only the entry is reset: it is marked not
					// downloaded and READY, and no DELETED broadcast is sent.
					if (!toFile.exists()) {
						cache.setDownloaded(url, false);
						cache.setStatus(url, CacheState.READY);
					} else {
						new FileDeleteTask(new DeleteCallback(this, url, tpath)).execute(tpath);
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only a DOWNLOADING item gets a CANCEL request. Items in any other state, QUEUED included,
	 * are left unchanged. The CANCELLED status is set later, by the downloader receiver.
	 */
	public final void cancelDownload(String url) {
		if (cache != null) {
			if (url == null || url.length() <= 0)
				return;
	
			CacheState status = cache.getStatus(url);
	
			if (status == CacheState.DOWNLOADING) {
				Intent cancelIntent = new Intent("teldedor.burundiradio.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
				cancelIntent.putExtra("teldedor.burundiradio.extra.FROM_URI", url);
				startService(cancelIntent);
			}
		}
	}
	
	/**
	 * The broadcast helpers build implicit intents in CATEGORY_DEFAULT, using the same extra names
	 * the receivers and callers read.
	 */
	final void broadcastDownloading(String src, String dst) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FROM_URI", src);
		intent.putExtra("teldedor.burundiradio.extra.TO_PATH", dst);
		sendBroadcast(intent);
	}

	final void broadcastDownloaded(String src, String dst, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FROM_URI", src);
		intent.putExtra("teldedor.burundiradio.extra.TO_PATH", dst);
		intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String src, String dst) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FROM_URI", src);
		intent.putExtra("teldedor.burundiradio.extra.TO_PATH", dst);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorMessage(String url, String message) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.ERROR_MESSAGE", message);
		intent.putExtra("teldedor.burundiradio.extra.FILE", url);
		sendBroadcast(intent);
	}
	
	final void broadcastErrorFile(String url) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FILE", url);
		sendBroadcast(intent);
	}
	
	/**
	 * FILE is the empty string here, so a listener cannot tell which item or file failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FILE", "");
		sendBroadcast(intent);
	}
	
	/**
	 * The status is sent as the enum name, which CacheState.valueOf turns back into the constant.
	 */
	final void broadcastStatusChange(String key, CacheState status) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.STATUS", status.name());
		intent.putExtra("teldedor.burundiradio.extra.FILE", key);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		sendBroadcast(intent);

	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("teldedor.burundiradio.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
	
	/**
	 * Starts AudioCacheLoader for a non-empty name unless that same file is already loading.
	 * loading and loadingFile are set before the loader runs, so the loader receiver recognises
	 * the reply. A different file requested mid-load replaces loadingFile, and the earlier load's
	 * reply is then ignored.
	 */
	final void loadCache(String filename) {
		if (filename == null || filename.length() <= 0)
			return;
		if (cache == null)
			return;
		if (filename.equals(loadingFile))
			return;

		Intent intent = new Intent(this, AudioCacheLoader.class);
		intent.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		loading = true;
		loadingFile = filename;
		startService(intent);
		if (filename.equals(pendingLoad))
			pendingLoad = "";
	}

	/**
	 * Uses the same guards as loadCache, but checks against savingFile. The whole map goes to
	 * AudioCacheSaver as the AUDIO_CACHE extra.
	 */
	final void saveCache(String filename) {
		if (filename == null || filename.length() <= 0)
			return;
		if (cache == null)
			return;
		if (filename.equals(savingFile))
			return;

		Intent intent = new Intent(this, AudioCacheSaver.class);
		intent.putExtra("teldedor.burundiradio.extra.AUDIO_CACHE", (AudioCacheMap)cache);
		intent.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		saving = true;
		savingFile = filename;
		startService(intent);
	}
	
	/**
	 * Handles three cases. With nothing loaded, the file is loaded directly. With another file
	 * loaded, the request is queued and the current map saved, and the saver receiver starts the
	 * load afterwards. With the same file, any queued load is dropped. Example: loadedFile "a.dat"
	 * and requestFile("b.dat") give pendingLoad "b.dat" and a save of "a.dat"; on SAVED,
	 * loadCache("b.dat") runs.
	 */
	public final void requestFile(String filename) {
		if (filename == null || filename.length() <= 0)
			return;
		if (loadedFile == null || loadedFile.length() == 0) {
			loadCache(filename);
		} else if (!filename.equals(loadedFile)) {
			// save the current cache first; the pending one is loaded once saving ends
			pendingLoad = filename;
			saveCache(loadedFile);
		} else
			pendingLoad = "";
	}	
	
	// The names the screens call for the members above.
	public final CacheState getCacheState(String url) {
		return getStatus(url);
	}

	public final String getCacheFilePath(String url) {
		return getLocalPath(url);
	}

	public final String getCachedPath(String url) {
		return getLocalPath(url);
	}

	public final String getCachedFilePath(String url) {
		return getLocalPath(url);
	}

	public final String getCachePath(String url) {
		return getLocalPath(url);
	}

	/**
	 * Positions are stored in the item's size slot, so setSize and the position setters overwrite
	 * each other.
	 */
	public final void setResumePosition(String url, int position) {
		setSize(url, position);
	}

	public final void setSavedPosition(String url, int position) {
		setSize(url, position);
	}

	public final int getResumePosition(String url) {
		return getSize(url);
	}

	public final int getSavedPosition(String url) {
		return getSize(url);
	}

	public final boolean isCached(String url) {
		return hasLocalFile(url);
	}

	public final boolean deleteFromCache(String url) {
		return deleteCachedFile(url);
	}

	public final boolean deleteCached(String url) {
		return deleteCachedFile(url);
	}

	public final boolean delete(String url) {
		return deleteCachedFile(url);
	}

	CacheListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new ServiceBinder around this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all have
		// unbound.
		return true;
	}

	/**
	 * From Android 13 on, registers with RECEIVER_NOT_EXPORTED so other apps' broadcasts do not
	 * reach these receivers; older releases use the overload without flags.
	 */
	private void registerPrivateReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	
    @Override
    public void onCreate() {
    	// Replaces a null cache or AudioCacheMap.EMPTY with a new map before the listener is
    	// attached.
    	if (cache == null || cache == AudioCacheMap.EMPTY) {
    		cache = new AudioCacheMap();
    	}
    	cache.setListener(new ServiceCacheListener(this));
    	
        // Each receiver is created and registered only while its field is null. The saver and
        // loader flags are reset alongside them, so no stale savingFile or loadingFile blocks the
        // first request.
        if (downloaderReceiver == null) {
        	IntentFilter filter = new IntentFilter("teldedor.burundiradio.FileDownloader.broadcast.DOWNLOADED");
        	filter.addAction("teldedor.burundiradio.FileDownloader.broadcast.DOWNLOADING");
        	filter.addAction("teldedor.burundiradio.FileDownloader.broadcast.CANCELLED");
        	filter.addAction("teldedor.burundiradio.FileDownloader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
        	if (downloaderReceiver != null)
        		registerPrivateReceiver(downloaderReceiver, filter);
        }
        
        if (saverReceiver == null) {
        	IntentFilter filter = new IntentFilter("teldedor.burundiradio.AudioCacheSaver.broadcast.SAVED");
        	filter.addAction("teldedor.burundiradio.AudioCacheSaver.broadcast.CANCELLED");
        	filter.addAction("teldedor.burundiradio.AudioCacheSaver.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
        	if (saverReceiver != null) {
        		registerPrivateReceiver(saverReceiver, filter);
        		saving = false;
        		savingFile = "";
        	}
        }

        if (loaderReceiver == null) {
        	IntentFilter filter = new IntentFilter("teldedor.burundiradio.AudioCacheLoader.broadcast.LOADED");
        	filter.addAction("teldedor.burundiradio.AudioCacheLoader.broadcast.CANCELLED");
        	filter.addAction("teldedor.burundiradio.AudioCacheLoader.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
        	if (loaderReceiver != null) {
        		registerPrivateReceiver(loaderReceiver, filter);
        		loading = false;
        		loadingFile = "";
        	}
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Every start is non-sticky, so the system does not restart the service with a null
    	// intent. SAVE_CACHE and LOAD_CACHE fall back to the default map file when no name is
    	// given. START and SET_ITEM do nothing beyond starting the service.
    	String action = intent.getAction();
    	if (action.equals("teldedor.burundiradio.AudioCache.action.START")) {
    		// nothing to do
    	} else if (action.equals("teldedor.burundiradio.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "teldedor.burundiradio_cache.dat";
			saveCache(filename);
    	} else if (action.equals("teldedor.burundiradio.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
			if (filename == null || filename.length() == 0)
				filename = "teldedor.burundiradio_cache.dat";
			loadCache(filename);
    	} else if (action.equals("teldedor.burundiradio.AudioCache.action.SET_ITEM")) {
    		// nothing to do
    	} else if (action.equals("teldedor.burundiradio.AudioCache.action.DOWNLOAD")) {
			String url = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
			boolean overwriteCache = intent.getBooleanExtra("teldedor.burundiradio.extra.OVERWRITE", false);
			boolean playOnDownload = intent.getBooleanExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
			download(url, overwriteCache, playOnDownload);
    	} else if (action.equals("teldedor.burundiradio.AudioCache.action.DELETE")) {
			String url = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
			deleteCachedFile(url);
    	}
    	
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {	
		// Receivers are unregistered before the final save, so this instance never sees that
		// save's reply. The save is skipped when no map was ever loaded, because loadedFile is
		// then empty.
		if (downloaderReceiver != null) {
	        unregisterReceiver(downloaderReceiver);
	        downloaderReceiver = null;
		}
        if (saverReceiver != null) {
	        unregisterReceiver(saverReceiver);
	        saverReceiver = null;
	        saving = false;
	        savingFile = "";
		}
        if (loaderReceiver != null) {
	        unregisterReceiver(loaderReceiver);
	        loaderReceiver = null;
	        loading = false;
	        loadingFile = "";
		}
        saveCache(loadedFile);
        if (cache != null)
        	cache.setListener(null);
        // Once cache is null, the delegating methods return their neutral values, and download,
        // loadCache and saveCache do nothing.
        cache = null;
    }
}
