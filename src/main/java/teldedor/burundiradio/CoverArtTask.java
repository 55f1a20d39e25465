/*
 * Gathers getters and setters for each entry field, keyed by url, together with helpers that
 * relate a url to its local file, so callers use the service and the map through the same calls.
 */
package teldedor.burundiradio;

/**
 * The audio cache: one entry per url with its saved size (used as the playback position), status,
 * local file path and whether the download completed. AudioCacheService and AudioCacheMap
 * implement it.
 */
public interface CoverArtTask {
	CacheItem getItem(String key);
	String getCacheFolder();
	void setListener(CacheListener listener);
	void setSize(String key, int size);
	void setItem(String key, int size, CacheState state);
	void setStatus(String key, CacheState state);
	void setLocalPath(String key, String path);
	void setDownloaded(String key, boolean downloaded);
	boolean contains(String key);
	boolean hasLocalFile(String url);
	int getSize(String key);
	CacheState getStatus(String key);
	String getLocalPath(String url);
	String getSourcePath(String localPath);
	/**
	 * AudioService calls this on an empty map, so there the path depends on the url alone.
	 */
	String computeLocalPath(String url);
}
