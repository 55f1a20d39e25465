/*
 * Handles the result of a cache load for its owning AudioCacheService. A loader broadcast is acted
 * on only when its filename equals the service's loadingFile, so results from a load the service
 * no longer waits on are dropped. On LOADED, the parceled map replaces the service's cache and the
 * result is relayed. For LOADED, CANCELLED and ERROR alike, the loading flag and loadingFile are
 * then reset so the next loadCache call can start.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends
		BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(
			AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context ctx, Intent data) {
		String action = data.getAction();
		if ("teldedor.burundiradio.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = data.getStringExtra("teldedor.burundiradio.extra.FILENAME");

			if (filename == null || !filename.equals(service.loadingFile))
				return;
			service.loadedFile = filename;
			service.cache = (AudioCacheMap) data
					.getParcelableExtra("teldedor.burundiradio.extra.AUDIO_CACHE");
			// Clears a queued request for this same file, so the saver receiver does not load it
			// again after a save.
			if (filename.equals(service.pendingLoad))
				service.pendingLoad = "";
			service.cache.setListener(new ServiceCacheListener(this));
			service.broadcastLoaded(filename);
			service.loading = false;
			service.loadingFile = "";
		} else if ("teldedor.burundiradio.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = data.getStringExtra("teldedor.burundiradio.extra.FILENAME");
			if (filename == null || !filename.equals(service.loadingFile))
				return;
			service.broadcastCancelled(filename);
			service.loading = false;
			service.loadingFile = "";
		} else if ("teldedor.burundiradio.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = data.getStringExtra("teldedor.burundiradio.extra.FILENAME");
			if (filename == null || !filename.equals(service.loadingFile))
				return;
			service.broadcastError();
			service.loading = false;
			service.loadingFile = "";
		}
	}

}
