/*
 * Receives the AudioService binding for an Audio67928 screen and brings that screen and the
 * service into step. On connect it stores the service on the activity and then pushes the playlist
 * before refreshing progress, ticker and mode indicators; on disconnect it only clears the
 * connected flag.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and hands it Audio67928's playlist.
 */
final class AudioConnection implements ServiceConnection {
	final Audio67928 audio;
	AudioConnection(Audio67928 audio) {
		this.audio = audio;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The IBinder must be a ServiceBinder; any other binder type throws ClassCastException
		// here.
		ServiceBinder binder = (ServiceBinder)service;
		this.audio.audioService = (AudioService)binder.getService();
		this.audio.serviceConnected = true;
		// The playlist is handed over before the progress and indicators are drawn, so they read
		// the service after it has this screen's list.
		Audio67928.syncServicePlaylist(this.audio, this.audio.playlist);
		this.audio.updateProgressUi();
		if(this.audio.audioService.getState() == PlaybackState.Paused) {
			Audio67928.startProgressTicker(this.audio);
		}
		// A reload asked for before the binding arrived runs here once, and the flag is cleared so
		// a later reconnect does not restart the first track.
		if(this.audio.reloadPending && this.audio.playlist != null) {
			Audio67928.playFirstTrack(this.audio);
			Audio67928.clearReloadPending(this.audio);
		}
		Audio67928.updateModeIndicators(this.audio);
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.audio.serviceConnected = false;
	}
}
