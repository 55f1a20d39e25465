/*
 * Registered through setListener and called with the entry's key and its new status.
 */
package teldedor.burundiradio;

/**
 * Told by the cache map of each status change of an entry.
 */
public interface CacheListener {
	void onStatusChanged(String key, CacheState status);
}
