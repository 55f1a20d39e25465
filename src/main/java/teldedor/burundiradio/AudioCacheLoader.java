/*
 * Handles one load request at a time on its worker thread. It reads the file named in the FILENAME
 * extra into a new AudioCacheMap and broadcasts the result. The reply always carries the filename.
 * On IOException the action changes to ERROR and the map extra is left out.
 */
package teldedor.burundiradio;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the cache file FILENAME from the app's private files and answers LOADED with the map
 * (an empty map while the file does not exist yet) or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
		Intent reply = new Intent("teldedor.burundiradio.AudioCacheLoader.broadcast.LOADED");
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		reply.putExtra("teldedor.burundiradio.extra.FILENAME", filename);
		AudioCacheMap map = new AudioCacheMap();
		try {
			if (getFileStreamPath(filename).exists()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
				try {
					map.readFrom(in);
				} finally {
					// Closing in finally releases the file even when readFrom fails partway; the
					// partly filled map is then not sent.
					in.close();
				}
			}
			reply.putExtra("teldedor.burundiradio.extra.AUDIO_CACHE", map);
		} catch (IOException e) {
			reply.setAction("teldedor.burundiradio.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(reply);
	}
}
