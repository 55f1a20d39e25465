/*
 * Binding callback for Podcast10021_Episode's cache service. It stores the service, requests the
 * cache file, and refreshes the current episode's status and progress and then the download menu.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service for Podcast10021_Episode, asks it for the screen's cache file and shows
 * the episode's cache state.
 */
final class Podcast10021_Episode$CacheConnection implements ServiceConnection {
	final Podcast10021_Episode episode;
	Podcast10021_Episode$CacheConnection(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.episode.audioCache = (AudioCacheService)binder.getService();
		this.episode.cacheConnected = true;
		this.episode.audioCache.requestFile("Podcast10021_cache.dat");
		// Status and progress need a loaded playlist and a valid currentTrack, because both use
		// getCurrentUri.
		if(this.episode.playlist != null && this.episode.playlist.isValidIndex(this.episode.currentTrack)) {
			this.episode.updateStatus(this.episode.getCurrentUri());
			this.episode.updateProgress(this.episode.getCurrentUri());
		}
		// The download menu is refreshed even when no valid episode is shown.
		this.episode.updateDownloadMenu();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.cacheConnected = false;
		// The reference is cleared with the flag, so later null checks see that the service is
		// gone.
		this.episode.audioCache = null;
	}
}
