/*
 * On a background thread, reads title, artist, album, year, duration and genre from an asset file
 * descriptor, then passes the result to a MetadataCallback on the UI thread. Cancelling drops the
 * callback, and onPostExecute also checks isCancelled, so a cancelled load never reaches the
 * callback.
 */
package teldedor.burundiradio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataLoader extends AsyncTask implements TrackInfoTask {
	private MetadataCallback listener;
	public MetadataLoader(MetadataCallback listener) {
		this.listener = listener;
	}
	private static Metadata parseMetadata(AssetFileDescriptor... params) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only the first descriptor is read; a null one skips reading and yields Metadata.empty().
		if(params[0] != null) {
			try {
				AssetFileDescriptor afd = params[0];
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				MetadataBuilder builder = new MetadataBuilder();
				// The artist falls back to the album artist when no artist tag is present. The
				// other fields take whatever extractMetadata returns, which is null for an absent
				// tag.
				return builder.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
				.setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
				.setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
				.setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
				.setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
				.setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
				.build();
			}
			catch(IllegalArgumentException e) {
				e.printStackTrace();
			}
			catch(RuntimeException e) {
				e.printStackTrace();
			}
			finally {
				try { retriever.release(); } catch(java.io.IOException e) { }
			}
		}
		// Reached for a null descriptor or after a caught exception, so this path returns
		// Metadata.empty() rather than null.
		return Metadata.empty();
	}
	@Override
	protected final Object doInBackground(Object[] params) {
		return parseMetadata((AssetFileDescriptor)params[0]);
	}
	@Override
	protected final void onCancelled() {
		this.listener = null;
	}
	@Override
	protected final void onPostExecute(Object result) {
		Metadata metaData = (Metadata)result;
		if(!this.isCancelled() && this.listener != null) {
			this.listener.onMetadata(metaData);
		}
	}
}
