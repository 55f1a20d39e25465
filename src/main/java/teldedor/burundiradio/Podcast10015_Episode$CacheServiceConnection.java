/*
 * Binding callback for the episode screen's cache service. It stores the service, sets both flags,
 * requests the cache file, and then refreshes the shown episode's status, progress and menu.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service in the episode screen, asks it for this podcast's cache file and
 * shows the episode's cache state and remembered position.
 */
final class Podcast10015_Episode$CacheServiceConnection implements ServiceConnection {
	final Podcast10015_Episode episode;
	Podcast10015_Episode$CacheServiceConnection(Podcast10015_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.episode.cacheBound = true;
		// Disconnect clears only cacheConnected, so cacheBound stays true after the service is
		// lost.
		this.episode.cacheConnected = true;
		this.episode.cacheService.requestFile("Podcast10015_cache.dat");
		// The refresh needs a loaded playlist and a valid currentTrack, because each of the three
		// calls works on getCurrentUri.
		if(this.episode.playlist != null && this.episode.playlist.isValidIndex(this.episode.currentTrack)) {
			this.episode.refreshStatus(this.episode.getCurrentUri());
			this.episode.updateProgressFor(this.episode.getCurrentUri());
			this.episode.updateMenuItems();
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioCacheService itself is left set.
		this.episode.cacheConnected = false;
	}
}
