/*
 * Binding callback that writes the list screen's audioCacheService and audioCacheBound fields
 * directly. It then requests the cache file and redraws the list.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound cache service in the list screen, asks it for this podcast's cache file and
 * hands it to the list.
 */
final class Podcast10015$AudioCacheServiceConnection implements ServiceConnection {
	final Podcast10015 podcast;
	Podcast10015$AudioCacheServiceConnection(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.podcast.audioCacheBound = true;
		this.podcast.audioCacheService.requestFile("Podcast10015_cache.dat");
		// Redrawing is skipped while no playlist is loaded.
		if(this.podcast.playlist != null) {
			this.podcast.updateListView(this.podcast.getListView());
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the service reference stays set.
		this.podcast.audioCacheBound = false;
	}
}
