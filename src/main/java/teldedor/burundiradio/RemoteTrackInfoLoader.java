package teldedor.burundiradio;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics from its server's /7.html page off the main thread and reports
 * them unless the task was cancelled; a failure reports StreamStats.empty().
 */
public final class RemoteTrackInfoLoader extends AsyncTask<String, Void, StreamStats> implements TrackInfoTask {
	private final MetadataListener listener;

	public RemoteTrackInfoLoader(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamStats doInBackground(String... uris) {
		HttpURLConnection connection = null;
		try {
			Uri stream = Uri.parse(uris[0]);
			URL url = new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html");
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return StreamStats.parse(out.toString("UTF-8"));
		} catch (IOException e) {
			return StreamStats.empty();
		} catch (RuntimeException e) {
			return StreamStats.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(StreamStats stats) {
		if (!isCancelled() && (listener != null)) {
			listener.onStreamStats(stats);
		}
	}
}
