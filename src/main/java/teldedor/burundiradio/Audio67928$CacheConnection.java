/*
 * On connect it takes the AudioCacheService from the ServiceBinder, marks the cache connected and
 * asks for this screen's own cache file. On disconnect both fields are cleared, so after that
 * audioCache is null while cacheServiceConnected is false.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache service for Audio67928; cacheServiceConnected mirrors whether it is connected.
 */
final class Audio67928$CacheConnection implements ServiceConnection {
	final Audio67928 audio;
	Audio67928$CacheConnection(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.audio.audioCache = (AudioCacheService)binder.getService();
		this.audio.cacheServiceConnected = true;
		this.audio.audioCache.requestFile("Audio67928_cache.dat");
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.audio.cacheServiceConnected = false;
		this.audio.audioCache = null;
	}
}
