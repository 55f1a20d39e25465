/*
 * Created with the cache service, the entry's url and its file path, and called once with whether
 * the delete succeeded.
 */
package teldedor.burundiradio;

/**
 * Outcome of a FileDeleteTask for one cache entry: a deleted file resets the entry and is
 * broadcast as DELETED; a file that stays is reported as an error.
 */
final class DeleteCallback {
	private final AudioCacheService service;
	private final String url;
	private final String path;

	DeleteCallback(AudioCacheService service, String url, String path) {
		this.service = service;
		this.url = url;
		this.path = path;
	}

	final void onDeleted(boolean deleted) {
		// The entry is reset before the broadcast, so receivers of DELETED find it not downloaded
		// and READY.
		if (deleted) {
			service.setDownloaded(url, false);
			service.setStatus(url, CacheState.READY);
			service.broadcastDeleted(url, path);
		} else
			service.broadcastErrorMessage(url, "Could not delete " + path);
	}
}
