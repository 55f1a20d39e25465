/*
 * AsyncTask run with one URI: doInBackground opens a MediaMetadataRetriever on a worker thread and
 * builds a Metadata from artist, album and year, and onPostExecute hands it to the callback on the
 * main thread.
 */
package teldedor.burundiradio;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a file or remote (http) track off the main thread and reports them unless the
 * task was cancelled; a track whose tags can't be read reports Metadata.empty().
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, Metadata> implements TrackInfoTask {
	private final MetadataCallback listener;

	public RemoteInfoTask(MetadataCallback listener) {
		this.listener = listener;
	}

	@Override
	protected Metadata doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			String uri = uris[0];
			// Remote URIs go through the overload that takes a header map, which reads over the
			// network; anything else is opened as a path.
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else {
				retriever.setDataSource(uri);
			}
			// When the artist tag is missing, the album artist is used instead, and that may also
			// be null.
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			return new MetadataBuilder()
					.setArtist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
					.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.build();
		} catch (RuntimeException e) {
			// A null URI, an empty argument list, or a source setDataSource rejects with
			// IllegalArgumentException all end up here.
			return Metadata.empty();
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void onPostExecute(Metadata metadata) {
		if (!isCancelled() && (listener != null)) {
			listener.onMetadata(metadata);
		}
	}
}
