package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and reconciles the activity's playlist with the service's
 * playlist.
 */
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
		Audio49723.refreshServiceState();
		if(this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio49723.resumeFromPause(this.activity);
		}
		if(this.activity.playlist != null && this.activity.audioService != null) {
			Playlist serviceList = this.activity.audioService.getPlaylist();
			// A non-empty service playlist wins when it differs. The activity adopts it and
			// playback restarts at track 0.
			if(serviceList != null && serviceList.size() != 0) {
				if(this.activity.playlist.differs(serviceList)) {
					this.activity.playlist = serviceList;
					this.activity.audioService.selectTrack(0);
					this.activity.audioService.setPlaybackMode(Audio49723.currentPlaybackMode());
					Audio49723.currentPlaybackMode();
					PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(serviceList);
					}
				}
			}
			else {
				// An empty or absent service playlist is replaced by the activity's own, starting
				// at track 0 with the current mode.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.selectTrack(0);
				this.activity.audioService.setPlaybackMode(Audio49723.currentPlaybackMode());
			}
			Audio49723.currentPlaybackMode();
			// The pending reload runs only when the flag is set and both the playlist and the
			// service exist.
			if(this.activity.reloadPending) {
				Audio49723.reloadPendingPlaylist(this.activity);
				Audio49723.reloadPendingCoverArt(this.activity);
			}
		}
		Audio49723.finishServiceSetup(this.activity);
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		this.activity.serviceBound = false;
	}
}
