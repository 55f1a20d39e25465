/*
 * Bind callback for the cache service: on connect it unwraps the ServiceBinder into Radio76894's
 * audioCacheService, and on disconnect it clears both the reference and the flag.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service for Radio76894; cacheServiceConnected mirrors whether it is connected.
 */
final class Radio76894$AudioCacheServiceConnection implements ServiceConnection {
	final Radio76894 activity;
	Radio76894$AudioCacheServiceConnection(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		// The cast throws ClassCastException if the bound service is not an AudioCacheService.
		this.activity.audioCacheService = (AudioCacheService)binder.getService();
		this.activity.cacheServiceConnected = true;
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.cacheServiceConnected = false;
		this.activity.audioCacheService = null;
	}
}
