/*
 * Holds one entry's fields, which code in this package writes directly; isComplete reports the
 * downloaded flag.
 */
package teldedor.burundiradio;

/**
 * One cache entry. The empty item has size -1, state NONE, an empty path and is not downloaded.
 */
public final class CacheItem {
	int size = -1;
	CacheState status = CacheState.NONE;
	String localPath = "";
	boolean downloaded;

	public static CacheItem empty() {
		return new CacheItem();
	}

	public final boolean isComplete() {
		return downloaded;
	}

	public final CacheState getStatus() {
		return status;
	}
}
