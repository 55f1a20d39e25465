package teldedor.burundiradio;

import android.os.Environment;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Context-free checks of the network and of the external storage the cache folder is on.
 */
public final class NetworkStatus {
	private NetworkStatus() {
	}

	/**
	 * True when a network interface is up. The loopback counts, since the hosts the app's urls
	 * name are set per build (127.0.0.1 in this one); an unreachable host is reported by the
	 * downloader as an error.
	 */
	public static boolean isAvailable() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				if (interfaces.nextElement().isUp())
					return true;
			}
		} catch (SocketException ex) {
			// no interface can be listed: no network
		}
		return false;
	}

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
