/*
 * Syncs the activity with the bound audio service. It stores the service, refreshes the seek bar
 * and restarts the progress ticker when playback is paused. It then reconciles the two playlists,
 * starts a pending reload at index 0 and refreshes indicators. Disconnect clears only
 * serviceBound, so audioService keeps its last reference.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Audio49723 activity;
	AudioServiceConnection(Audio49723 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioService = (AudioService)binder.getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		if(this.activity.audioService.getState() == PlaybackState.Paused) {
			this.activity.startProgressTicker();
		}
		// Reconciling needs an activity playlist. Without one, neither list is adopted or pushed,
		// and a pending reload stays pending.
		if(this.activity.playlist != null && this.activity.audioService != null) {
			Playlist serviceList = this.activity.audioService.getPlaylist();
			// A non-empty service playlist wins when it differs. The activity adopts it.
			if(serviceList != null && serviceList.size() != 0) {
				if(this.activity.playlist.differs(serviceList)) {
					this.activity.playlist = serviceList;
					// Both branches leave the service with player type 0 and continuous play
					// switched off.
					this.activity.audioService.setPlayerType(0);
					this.activity.audioService.setContinuous(false);
					PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}
			else {
				// An empty or absent service playlist is replaced by the activity's own.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.setPlayerType(0);
				this.activity.audioService.setContinuous(false);
			}
			// reloadPending is cleared only after playback is started, so a reload asked for
			// before binding runs once the playlists agree.
			if(this.activity.reloadPending) {
				this.activity.startPlayingPlayList(0);
				this.activity.reloadPending = false;
			}
		}
		this.activity.refreshIndicators();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.serviceBound = false;
	}
}
