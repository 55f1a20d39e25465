/*
 * onServiceConnected stores the service and the bound flag first, because the later steps use
 * them. It then syncs the playlist, refreshes the controls, restarts the progress ticker for a
 * paused player, and plays track 0 if a playlist was waiting for the bind.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and hands it Audio49735's playlist.
 */
final class PlayerServiceConnection implements ServiceConnection {
	final Audio49735 activity;
	PlayerServiceConnection(Audio49735 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioService = (AudioService)binder.getService();
		this.activity.serviceBound = true;
		Audio49735.syncServicePlaylist(this.activity, this.activity.playlist);
		this.activity.refreshControls();
		if(this.activity.audioService.getState() == PlaybackState.Paused) {
			Audio49735.startProgressTicker(this.activity);
		}
		// Both conditions are needed: the pending flag alone does not play anything while there is
		// no playlist.
		if(this.activity.playlistPending && this.activity.playlist != null) {
			this.activity.playTrack(0);
			// Cleared after playTrack, so a later reconnect does not restart from track 0.
			this.activity.playlistPending = false;
		}
		Audio49735.updateModeIndicators(this.activity);
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService is left set; only serviceBound records that the connection was lost.
		this.activity.serviceBound = false;
	}
}
