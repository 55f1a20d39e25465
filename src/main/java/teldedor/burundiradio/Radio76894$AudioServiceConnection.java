/*
 * The framework calls this after bindService connects; it wires Radio76894 to the service's
 * current state.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio76894's connection to AudioService: stores the service, hands it this station list unless
 * it plays an unrelated one, and brings the controls up to date.
 */
final class Radio76894$AudioServiceConnection implements ServiceConnection {
	final Radio76894 activity;
	Radio76894$AudioServiceConnection(Radio76894 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioService = (AudioService)binder.getService();
		this.activity.serviceBound = true;
		// The playlist is handed over before the display refresh and before the paused check
		// below.
		this.activity.syncService(this.activity.playlist);
		this.activity.refreshPlaybackState();
		// When the service holds this playlist in the paused state, the progress display is
		// switched to its paused mode.
		if(this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
			this.activity.pauseProgress();
		}
		// With pendingSelection set, the list adapter is rebuilt now that the service is
		// available.
		if(this.activity.pendingSelection) {
			this.activity.updateListAdapter(this.activity.getListView());
		}
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.activity.serviceBound = false;
	}
}
