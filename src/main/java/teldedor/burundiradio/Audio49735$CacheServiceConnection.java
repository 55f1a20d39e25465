/*
 * Binds Audio49735 to AudioCacheService. On connect it stores the service taken from the binder
 * and asks it for this screen's cache file. On disconnect it clears both fields, so code using
 * audioCacheService must check it for null.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service for Audio49735; cacheBound mirrors whether it is connected.
 */
final class Audio49735$CacheServiceConnection implements ServiceConnection {
	final Audio49735 activity;
	Audio49735$CacheServiceConnection(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioCacheService = (AudioCacheService)binder.getService();
		this.activity.cacheBound = true;
		this.activity.audioCacheService.requestFile("Audio49735_cache.dat");
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.cacheBound = false;
		this.activity.audioCacheService = null;
	}
}
