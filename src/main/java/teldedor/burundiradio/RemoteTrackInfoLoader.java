/*
 * Turns a stream URI into its server's status-page URL, fetches a bounded part of the page with
 * HttpURLConnection and parses it into StreamStats; the listener gets the result on the main
 * thread unless the task was cancelled first.
 */
package teldedor.burundiradio;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's statistics from its station's SHOUTcast v1 status page off the main thread
 * and reports them unless the task was cancelled; any failure reports StreamStats.empty().
 */
public final class RemoteTrackInfoLoader extends AsyncTask<String, Void, StreamStats> implements TrackInfoTask {
	/** Bytes read at most: a server that answers with audio must not keep the task reading. */
	private static final int MAX_PAGE = 8192;
	private MetadataListener listener;

	public RemoteTrackInfoLoader(MetadataListener listener) {
		this.listener = listener;
	}

	/** The status page of a stream: /7.html on its host, for the stream's sid when it names one. */
	static String statusPage(String streamUri) {
		// Scheme and authority (host and port) are kept, while the stream path and other
		// parameters are dropped: a stream on port 8000 with sid=2 maps to /7.html?sid=2 on that
		// host and port.
		Uri stream = Uri.parse(streamUri);
		String sid = stream.getQueryParameter("sid");
		return stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html" + (sid != null ? "?sid=" + sid : "");
	}

	@Override
	protected StreamStats doInBackground(String... uris) {
		HttpURLConnection connection = null;
		try {
			// A URI without a scheme yields the text null as the scheme, which URL rejects with
			// MalformedURLException, an IOException handled below.
			connection = (HttpURLConnection)new URL(statusPage(uris[0])).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// SHOUTcast servers send their pages only to browsers, and audio to other agents.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return StreamStats.empty();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			// The limit is checked before each read of up to 1024 bytes, so the page can reach
			// 8192 + 1023 = 9215 bytes.
			while(page.size() < MAX_PAGE && (count = in.read(buffer)) != -1)
				page.write(buffer, 0, count);
			in.close();
			// ISO-8859-1 maps every byte to one character, so decoding cannot fail on any reply.
			return StreamStats.parse(page.toString("ISO-8859-1"));
		}
		catch(IOException e) {
			return StreamStats.empty();
		}
		catch(RuntimeException e) {
			return StreamStats.empty();
		}
		finally {
			if(connection != null)
				connection.disconnect();
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task delivers nothing.
		listener = null;
	}

	@Override
	protected void onPostExecute(StreamStats stats) {
		if(!isCancelled() && listener != null)
			listener.onStreamStats(stats);
	}
}
