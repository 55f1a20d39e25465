package teldedor.burundiradio;

/**
 * Status of a cache entry; broadcast by name in STATUS_CHANGE.
 */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED
}
