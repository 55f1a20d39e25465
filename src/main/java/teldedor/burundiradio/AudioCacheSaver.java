/*
 * Saves an audio cache map to a private app file on IntentService's worker thread and reports the
 * outcome with one broadcast per intent. The caller passes the file name and the map as extras,
 * and the reply carries the file name back so a receiver can tell which save finished.
 */
package teldedor.burundiradio;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the cache file FILENAME in the app's private files and answers
 * SAVED or ERROR.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
		AudioCacheMap map = intent.getParcelableExtra("teldedor.burundiradio.extra.AUDIO_CACHE");
		// The reply starts as SAVED and only an IOException changes its action to ERROR, so each
		// intent ends in exactly one broadcast of one of the two actions.
		Intent reply = new Intent("teldedor.burundiradio.AudioCacheSaver.broadcast.SAVED");
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		try {
			// MODE_PRIVATE without append replaces any earlier file of that name, so the file only
			// ever holds the latest map.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
			try {
				map.writeTo(out);
			} finally {
				// Closing in finally flushes the buffered bytes; a failure while closing is also
				// an IOException and turns the reply into ERROR.
				out.close();
			}
		} catch (IOException e) {
			reply.setAction("teldedor.burundiradio.AudioCacheSaver.broadcast.ERROR");
		}
		sendBroadcast(reply);
	}
}
