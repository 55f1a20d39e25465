/*
 * Keeps per-url cache records in insertion order behind the CoverArtTask interface. Reads return
 * CacheItem.empty() for unknown urls while setters add the record, so only writes grow the map.
 * Only status changes notify the listener, and only when the value actually differs. writeTo and
 * readFrom store the entry fields in the cache file, and writeToParcel and CREATOR store them in a
 * Parcel, all in the same order. Any new field must be added to all four.
 */
package teldedor.burundiradio;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache map: url -> CacheItem. Setters create the entry when it is missing, and each status
 * change is told to the listener. It travels between the services as a Parcelable; the cache
 * file holds the same fields (see writeTo/readFrom).
 */
public final class AudioCacheMap implements CoverArtTask, Parcelable {
	/**
	 * Shared instance with no entries until something writes to it.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * LinkedHashMap keeps insertion order, so writeTo and the Parcel list entries in the order
	 * they were first set, and getSourcePath finds the earliest matching url.
	 */
	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	/**
	 * Not written to the file or the Parcel, so a map filled by readFrom or CREATOR has no
	 * listener until setListener is called.
	 */
	private CacheListener listener;

	/**
	 * Get-or-create: returns the existing record, or inserts and returns a new CacheItem for the
	 * key.
	 */
	private CacheItem entry(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public final CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		// The empty item is returned but never stored, so lookups never add keys.
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * The app's own folder on external storage, which needs no permission from API 19.
	 */
	@Override
	public final String getCacheFolder() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/teldedor.burundiradio/files/audio").getPath();
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setSize(String key, int size) {
		entry(key).size = size;
	}

	@Override
	public final void setItem(String key, int size, CacheState state) {
		// Size is written before setStatus, so a listener fired by the status change already sees
		// the new size.
		entry(key).size = size;
		setStatus(key, state);
	}

	@Override
	public final void setStatus(String key, CacheState state) {
		CacheItem item = entry(key);
		// Setting the same status again does not fire the listener.
		if (item.status != state) {
			item.status = state;
			if (listener != null)
				listener.onStatusChanged(key, state);
		}
	}

	@Override
	public final void setLocalPath(String key, String path) {
		entry(key).localPath = path;
	}

	@Override
	public final void setDownloaded(String key, boolean downloaded) {
		entry(key).downloaded = downloaded;
	}

	@Override
	public final boolean contains(String key) {
		return items.containsKey(key);
	}

	@Override
	public final boolean hasLocalFile(String url) {
		CacheItem item = items.get(url);
		// A missing entry, a false downloaded flag and an empty path each count as no local file.
		return item != null && item.downloaded && item.localPath.length() > 0;
	}

	@Override
	public final int getSize(String key) {
		return getItem(key).size;
	}

	@Override
	public final CacheState getStatus(String key) {
		return getItem(key).status;
	}

	@Override
	public final String getLocalPath(String url) {
		return getItem(url).localPath;
	}

	@Override
	public final String getSourcePath(String localPath) {
		// Linear scan over all entries; with no match it returns the empty string, and a path
		// shared by several urls gives the first one inserted.
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			if (e.getValue().localPath.equals(localPath))
				return e.getKey();
		}
		return "";
	}

	/**
	 * The url's last path segment in the cache folder, prefixed with the url's hash so that equal
	 * names from different urls do not meet.
	 */
	@Override
	public final String computeLocalPath(String url) {
		// Every character outside letters, digits, dot, underscore and hyphen becomes an
		// underscore. Example: a url ending in /dir/song 1.mp3 gives song_1.mp3. A url ending in a
		// slash gives an empty name, so the file is just the hash and an underscore. A negative
		// hashCode prints as eight hex digits.
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheFolder(), Integer.toHexString(url.hashCode()) + "_" + name).getPath();
	}

	/**
	 * Cache file format: the entry count, then per entry the url, size, status name, local path
	 * and downloaded flag.
	 */
	final void writeTo(DataOutputStream out) throws IOException {
		// The count goes first so readFrom knows how many entries follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeInt(item.size);
			// Status is stored by enum name, so renaming a CacheState constant makes older files
			// throw in valueOf.
			out.writeUTF(item.status.name());
			// writeUTF throws NullPointerException for a null path and UTFDataFormatException
			// beyond 65535 encoded bytes.
			out.writeUTF(item.localPath);
			out.writeBoolean(item.downloaded);
		}
	}

	final void readFrom(DataInputStream in) throws IOException {
		// Entries are merged in through entry, so reading into a map that already has keys
		// overwrites matching ones and keeps the rest; a count of zero or less reads nothing.
		for (int n = in.readInt(); n > 0; n--) {
			CacheItem item = entry(in.readUTF());
			item.size = in.readInt();
			item.status = CacheState.valueOf(in.readUTF());
			item.localPath = in.readUTF();
			item.downloaded = in.readBoolean();
		}
	}

	@Override
	public final int describeContents() {
		// No file descriptors are written, so 0.
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			dest.writeString(e.getKey());
			dest.writeInt(item.size);
			dest.writeString(item.status.name());
			dest.writeString(item.localPath);
			// The flag goes as the int 1 or 0, and CREATOR reads any non-zero value as true.
			dest.writeInt(item.downloaded ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			// A fresh map, so the result has no listener.
			AudioCacheMap map = new AudioCacheMap();
			for (int n = in.readInt(); n > 0; n--) {
				CacheItem item = map.entry(in.readString());
				item.size = in.readInt();
				item.status = CacheState.valueOf(in.readString());
				item.localPath = in.readString();
				item.downloaded = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
