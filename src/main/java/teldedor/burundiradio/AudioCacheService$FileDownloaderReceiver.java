/*
 * Mirrors FileDownloader progress into the owning AudioCacheService's cache and rebroadcasts it
 * under AudioCache action names. Every branch ignores a broadcast whose FROM_URI is missing, empty
 * or not already a key in the cache, so untracked URLs create no entries. DOWNLOADING and
 * DOWNLOADED update the item and are relayed with source and destination paths. CANCELLED and
 * ERROR only change the status, and ERROR also sends an error broadcast, with or without a
 * message.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;
		
		public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("teldedor.burundiradio.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String url = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					if (service.cache.contains(url)) {						
						final String dstPath = intent
								.getStringExtra("teldedor.burundiradio.extra.TO_PATH");
						service.cache.setStatus(url,
							CacheState.DOWNLOADING);
						service.broadcastDownloading(url, dstPath);
					}
				}
			}
			
			// This is a separate if rather than an else-if, but an intent carries one action, so
			// at most one branch runs.
			if ("teldedor.burundiradio.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String url = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					if (service.cache.contains(url)) {			
						String dstPath = intent
								.getStringExtra("teldedor.burundiradio.extra.TO_PATH");
						// The downloaded flag is set as well as the status; deleteCachedFile
						// clears the flag again when the file turns out to be gone.
						service.cache.setDownloaded(url, true);
						service.cache.setStatus(url, CacheState.DOWNLOADED);
						boolean autoPlay = intent.getBooleanExtra(
								"teldedor.burundiradio.extra.AUTOPLAY", false);
						service.broadcastDownloaded(url, dstPath, autoPlay);
					}
				}
			} else if ("teldedor.burundiradio.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String url = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					if (service.cache.contains(url)) {
						service.cache.setStatus(url, CacheState.CANCELLED);
					}
				}
			} else if ("teldedor.burundiradio.FileDownloader.broadcast.ERROR".equals(action)) {
				String url = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					if (service.cache.contains(url)) {
						service.cache.setStatus(url, CacheState.ERROR);
						String message = intent
								.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
						// An empty or absent message falls back to the generic error broadcast,
						// whose FILE extra is empty instead of the URL.
						if (message != null && message.length() > 0) {
							service.broadcastErrorMessage(url, message);
						}
						else
							service.broadcastError();
					}
				}
			}
		}
	}
