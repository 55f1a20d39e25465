/*
 * Turns AudioService broadcasts into updates on the episode screen: play/pause buttons, seek bar,
 * time labels, status line and the ticker. A STATE_CHANGED broadcast is applied only when it is
 * for player type 2 and the playlist's current item is the track on screen; otherwise the screen
 * is reset to a stopped look. Position broadcasts also store the position in the cache service,
 * where updateProgressFor and updateSeekBar read it back.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10015_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast10015_Episode episode;
	
	public Podcast10015_Episode$AudioServiceReceiver(Podcast10015_Episode podcastActivity) {
	    super();
	    this.episode = podcastActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
			String state = intent.getStringExtra("teldedor.burundiradio.extra.STATE");
			int playerType = intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
			AudioItem audioItem =
				(AudioItem)intent.getParcelableExtra("teldedor.burundiradio.extra.CURRENT_ITEM");
			// All five must hold; for example, a state for track 3 while the screen shows track 2
			// fails the index test and falls to the reset branch.
			boolean isCurrentItem = 
				playerType == 2
				&& episode.playlist != null
				&& audioItem != null
				&& episode.playlist.getCurrentIndex() == episode.currentTrack
				&& audioItem.isSameAs(episode.playlist.getCurrentItem());
			if (isCurrentItem) {
				// The STATE extra must name a PlaybackState constant, because valueOf throws for
				// any other string.
				boolean playing = PlaybackState.valueOf(state) == PlaybackState.Playing;
				episode.updateButtons(playing);
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateSeekBar();
					episode.stopTicker();
					episode.setStatus(episode.resolveState(episode.getCurrentUri(), CacheState.PLAYING));
				} else if (PlaybackState.valueOf(state) == PlaybackState.Paused) {
					// The ticker runs only while paused; the playing, stopped and preparing
					// branches all stop it.
					episode.startTicker();
					episode.setStatus(CacheState.PAUSED);
				} else if (PlaybackState.valueOf(state) == PlaybackState.Stopped) {
					episode.resetProgress();
					episode.stopTicker();
					episode.setStatus(episode.resolveState(episode.getCurrentUri(), CacheState.STOPPED));
				} else if (PlaybackState.valueOf(state) == PlaybackState.Preparing) {
					episode.stopTicker();
					if (episode.playlist != null) {
						AudioItem requestedItem = episode.playlist.getItem(episode.currentTrack);
						if (requestedItem != null) {
							// Buffering is shown only for downloadable items that have no local
							// file, or when no cache service is bound to say otherwise.
							if (requestedItem.isDownloadable()
									&& (episode.cacheService == null || !episode.cacheService.hasLocalFile(requestedItem.getUri()))) {
								episode.setStatusText(episode.getString(R.string.buffering));
							}
						}
					}
				}
				
				if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
					episode.updateMenuVisibility();
				}
			} else {
				episode.resetProgress();
				episode.updateButtons(false);
				episode.stopTicker();
			}
	    } else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
	    	String uri = intent.getStringExtra("teldedor.burundiradio.extra.FILE");
	    	if (episode.isCurrentUri(uri)) {
	    		int seekPosition = intent.getIntExtra("teldedor.burundiradio.extra.SEEK_POSITION", 0);
	    		if (episode.getSeekBar() != null) {
	    			episode.seekBar.setProgress(seekPosition);
	    			episode.setCurrentTime(TimeFormat.format(seekPosition));
	    		}
	    		
	    		if (episode.cacheService != null) {
	    			// The cache's size entry holds the last playback position for the URI, so a
	    			// reopened episode can resume its seek bar.
	    			episode.cacheService.setSize(uri, seekPosition);
	    		}
	    	}
	    } else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    	
	    } else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)) {
	    	int trackIndex = intent.getIntExtra("teldedor.burundiradio.extra.TRACK_INDEX", -1);
		    // Reloading only on a different index avoids redrawing the screen for repeated
		    // broadcasts about the track already shown.
		    if (trackIndex != episode.currentTrack)
		    	episode.loadTrack(trackIndex);
	    } else if ("teldedor.burundiradio.broadcast.ERROR".equals(action)) {
			// The error status is shown only while the activity is bound to the audio service.
			if (episode.audioService != null) {
				episode.setStatus(CacheState.ERROR);
			}
		}
	}

}
