/*
 * Reacts to the outcome of a cache save started by AudioCacheService.saveCache. A SAVED, CANCELLED
 * or ERROR broadcast counts only if its filename equals the service's savingFile. The service then
 * relays the matching broadcast and clears its saving state. Because requestFile holds back a load
 * until the current map is written out, the pending load starts here, so even a failed or
 * cancelled save still switches files.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends
BroadcastReceiver {

final AudioCacheService service;

public AudioCacheService$AudioCacheSaverReceiver(
AudioCacheService service) {
super();
this.service = service;
}

@Override
public void onReceive(Context ctx, Intent data) {
	String action = data.getAction();
	if ("teldedor.burundiradio.AudioCacheSaver.broadcast.SAVED".equals(action)) {
		String filename = data.getStringExtra("teldedor.burundiradio.extra.FILENAME");
		if (filename != null && filename.equals(service.savingFile)) {
			service.broadcastSaved(filename);
			service.saving = false;
			service.savingFile = "";
			// pendingLoad comes from requestFile; it is emptied here after loadCache, which may
			// already have emptied it itself.
			if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
				service.loadCache(service.pendingLoad);
				service.pendingLoad = "";
			}
		}
	} else if ("teldedor.burundiradio.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
		String filename = data.getStringExtra("teldedor.burundiradio.extra.FILENAME");
		if (filename != null && filename.equals(service.savingFile)) {
			service.broadcastCancelled(filename);
			service.saving = false;
			service.savingFile = "";
			if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
				service.loadCache(service.pendingLoad);
				service.pendingLoad = "";
			}
		}
	} else if ("teldedor.burundiradio.AudioCacheSaver.broadcast.ERROR".equals(action)) {
		String filename = data.getStringExtra("teldedor.burundiradio.extra.FILENAME");
		if (filename != null && filename.equals(service.savingFile)) {
		service.broadcastError();
		service.saving = false;
		service.savingFile = "";
			if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
				service.loadCache(service.pendingLoad);
				service.pendingLoad = "";
			}
		}
	}
}

}
