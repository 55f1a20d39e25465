/*
 * Stores the cache service from the binder in the activity and then asks that service for the file
 * Audio49723_cache.dat. Disconnect clears the service reference along with the flag.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service; cacheServiceConnected mirrors whether it is connected.
 */
final class AudioCacheConnection implements ServiceConnection {
	final Audio49723 activity;
	AudioCacheConnection(Audio49723 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioCacheService = (AudioCacheService)binder.getService();
		this.activity.cacheServiceConnected = true;
		this.activity.audioCacheService.requestFile("Audio49723_cache.dat");
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.cacheServiceConnected = false;
		// Clearing the reference lets callers such as CacheRefreshTask skip their work by testing
		// audioCacheService for null.
		this.activity.audioCacheService = null;
	}
}
