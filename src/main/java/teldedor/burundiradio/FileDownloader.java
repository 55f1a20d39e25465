/*
 * onStartCommand keys each Download by its url in a synchronized map, which the main thread and
 * the download threads share. A download removes its own entry when it ends, whatever the outcome,
 * and the service stops itself once the map is empty. Listeners learn about progress only from
 * broadcasts, and every broadcast carries the url, so receivers tell concurrent downloads apart by
 * FROM_URI.
 */
package teldedor.burundiradio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Started service that downloads FROM_URI to TO_PATH over HTTP, one worker thread per url, and
 * broadcasts DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR for it. The CANCEL action
 * stops the url's download at its next chunk; a cancelled or failed download leaves no file.
 */
public class FileDownloader extends Service {
	/**
	 * Prefix of every extra name, both those read from request intents and those written on
	 * broadcasts.
	 */
	private static final String EXTRA = "teldedor.burundiradio.extra.";

	private final Map<String, Download> downloads = Collections.synchronizedMap(new HashMap<String, Download>());
	/**
	 * Holds the latest start id; it is volatile because download threads read it, and
	 * stopSelf(int) stops the service only when given the most recent id.
	 */
	private volatile int lastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		String url = intent.getStringExtra(EXTRA + "FROM_URI");
		// Without a url, neither a cancel nor a download can apply, and the intent only triggers
		// the empty-map check.
		Download running = url != null ? downloads.get(url) : null;
		if ("teldedor.burundiradio.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			// Only sets a flag, which the download thread reads before each chunk; a cancel for a
			// url that is not running does nothing.
			if (running != null)
				running.cancelled = true;
		} else if (url != null && running == null) {
			// a second request for a url being downloaded is dropped
			Download download = new Download(intent);
			downloads.put(url, download);
			new Thread(download).start();
		}
		// Stops at once when nothing runs, for example after an intent without FROM_URI or a
		// cancel for an unknown url.
		if (downloads.isEmpty())
			stopSelf(startId);
		// The system does not restart the service after killing it, so downloads in progress are
		// then lost.
		return START_NOT_STICKY;
	}

	private void broadcast(String name, String url, Intent extras) {
		Intent intent = new Intent("teldedor.burundiradio.FileDownloader.broadcast." + name);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (extras != null)
			intent.putExtras(extras);
		// Put after putExtras, so the download's url always wins over an extra of the same name.
		intent.putExtra(EXTRA + "FROM_URI", url);
		sendBroadcast(intent);
	}

	private final class Download implements Runnable {
		private final Intent request;
		/**
		 * Written by onStartCommand on the main thread and read by the download thread, hence
		 * volatile.
		 */
		volatile boolean cancelled;

		Download(Intent request) {
			this.request = request;
		}

		@Override
		public void run() {
			String url = request.getStringExtra(EXTRA + "FROM_URI");
			String path = request.getStringExtra(EXTRA + "TO_PATH");
			File file = new File(path);
			HttpURLConnection connection = null;
			try {
				// Sent before connecting, so even a connection failure is reported as DOWNLOADING
				// followed by ERROR.
				broadcast("DOWNLOADING", url, new Intent().putExtra(EXTRA + "TO_PATH", path));
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestProperty("Accept", request.getStringExtra(EXTRA + "ACCEPT_HEADER"));
				// Any status other than 200, even another 2xx, ends in ERROR with the code and the
				// message.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					throw new IOException(url + ": " + connection.getResponseCode() + " " + connection.getResponseMessage());
				// String.valueOf turns a missing type into "null", and the parameters after ';'
				// are dropped; for example "Text/HTML; charset=utf-8" becomes "text/html".
				String type = String.valueOf(connection.getContentType()).split(";")[0].trim().toLowerCase(Locale.US);
				ArrayList<String> refused = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
				if (refused != null && refused.contains(type))
					throw new IOException(url + " is not audio (" + type + ")");
				// An unknown length of -1 becomes 0, so receivers then see TOTAL_BYTES 0.
				long total = Math.max(0, connection.getContentLength());
				long done = 0;
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[16384];
					// The flag is checked before each read, so a cancel takes effect after the
					// current chunk of at most 16384 bytes; end of stream (-1) also ends the loop.
					for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						// One PROGRESS broadcast per chunk, with running totals such as 16384 and
						// then 32768.
						broadcast("PROGRESS", url, new Intent().putExtra(EXTRA + "PROGRESS_BYTES", done)
								.putExtra(EXTRA + "TOTAL_BYTES", total));
					}
				} finally {
					// Both streams are closed even when a read or write throws.
					out.close();
					in.close();
				}
				// Thrown so that the catch deletes the partial file and reports CANCELLED instead
				// of DOWNLOADED.
				if (cancelled)
					throw new IOException("cancelled");
				broadcast("DOWNLOADED", url, new Intent().putExtra(EXTRA + "TO_PATH", path)
						.putExtra(EXTRA + "AUTOPLAY", request.getBooleanExtra(EXTRA + "AUTOPLAY", false)));
			} catch (IOException e) {
				// Runs on every failure, so any file at TO_PATH is deleted, even one that was
				// there before this download opened it.
				file.delete();
				// A read error after a cancel is also reported as CANCELLED, not ERROR.
				if (cancelled)
					broadcast("CANCELLED", url, null);
				else
					broadcast("ERROR", url, new Intent().putExtra(EXTRA + "ERROR_MESSAGE",
							e.getMessage() != null ? e.getMessage() : e.toString()));
			} finally {
				if (connection != null)
					connection.disconnect();
				// Done on every outcome, so the same url can be requested again.
				downloads.remove(url);
				// Uses the latest recorded start id, so the stop is skipped when a newer start has
				// arrived.
				if (downloads.isEmpty())
					stopSelf(lastStartId);
			}
		}
	}
}
