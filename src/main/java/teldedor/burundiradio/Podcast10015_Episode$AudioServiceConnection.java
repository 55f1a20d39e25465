/*
 * Binding callback for the episode screen. audioService is set before the seek bar and menu
 * updates, because they read it.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service in the episode screen and brings the seek bar, buttons and menu
 * in step with it.
 */
final class Podcast10015_Episode$AudioServiceConnection implements ServiceConnection {
	final Podcast10015_Episode episode;
	Podcast10015_Episode$AudioServiceConnection(Podcast10015_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.episode.audioService = (AudioService)((ServiceBinder)service).getService();
		this.episode.serviceBound = true;
		this.episode.updateSeekBar();
		// Called after updateSeekBar, once the service state is in place.
		this.episode.updateMenuVisibility();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.episode.serviceBound = false;
	}
}
