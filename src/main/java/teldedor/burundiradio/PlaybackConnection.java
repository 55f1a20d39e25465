/*
 * On connect it stores the service and sets serviceConnected first, then updates the seek bar, the
 * current track and the menu, so each of those steps can use the service. On disconnect only the
 * flag and the reference are cleared; the views keep their last state.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Podcast10021_Episode and shows the episode in the service's
 * state.
 */
final class PlaybackConnection implements ServiceConnection {
	final Podcast10021_Episode episode;
	PlaybackConnection(Podcast10021_Episode episode) {
		this.episode = episode;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast directly, so it must be the app's ServiceBinder from a bind within
		// the same process.
		ServiceBinder binder = (ServiceBinder)service;
		this.episode.audioService = (AudioService)binder.getService();
		this.episode.serviceConnected = true;
		this.episode.setupSeekBar();
		this.episode.showTrack(this.episode.currentTrack);
		this.episode.updateMenuVisibility();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.episode.serviceConnected = false;
		this.episode.audioService = null;
	}
}
