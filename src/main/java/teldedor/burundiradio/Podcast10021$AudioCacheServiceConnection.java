/*
 * Binding callback that keeps Podcast10021's audioCacheService and audioCacheBound in step with
 * the binding. On connect it requests the cache file and redraws the list with cache states.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service for Podcast10021, asks it for this screen's cache file and hands it to
 * the list.
 */
final class Podcast10021$AudioCacheServiceConnection implements ServiceConnection {
	final Podcast10021 activity;
	Podcast10021$AudioCacheServiceConnection(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioCacheService = (AudioCacheService)binder.getService();
		this.activity.audioCacheBound = true;
		// The cache file is requested on every connect; LOADED then starts CacheLoadTask.
		this.activity.audioCacheService.requestFile("Podcast10021_cache.dat");
		// With no playlist loaded, there is nothing to redraw.
		if(this.activity.playlist != null) {
			this.activity.refreshListView(this.activity.getListView());
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.audioCacheBound = false;
		// The reference is cleared along with the flag, so a null check alone shows that the
		// service is gone.
		this.activity.audioCacheService = null;
	}
}
