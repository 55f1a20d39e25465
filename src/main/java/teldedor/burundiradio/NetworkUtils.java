package teldedor.burundiradio;

import android.os.Environment;

/**
 * The storage checks CacheRefreshTask makes before it keeps or queues downloads: isWifi is true
 * while the downloaded files can be read, isDataAllowed while new ones can be written.
 */
public final class NetworkUtils {
	private NetworkUtils() {
	}

	public static boolean isWifi() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isDataAllowed() {
		return NetworkStatus.isExternalStorageAvailable();
	}
}
