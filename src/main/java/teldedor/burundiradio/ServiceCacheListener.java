/*
 * Adapter from CacheListener to AudioCacheService: every status change is passed on unchanged as
 * broadcastStatusChange(key, status).
 */
package teldedor.burundiradio;

/**
 * Turns the cache map's status changes into the service's STATUS_CHANGE broadcast. The loader
 * receiver attaches one to each loaded map.
 */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	/**
	 * Reads the receiver's service field, so the loader receiver can create a listener from
	 * itself.
	 */
	ServiceCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this(receiver.service);
	}

	@Override
	public final void onStatusChanged(String key, CacheState status) {
		service.broadcastStatusChange(key, status);
	}
}
