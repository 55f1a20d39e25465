/*
 * Reacts to audio-cache broadcasts by updating the episode screen it was built with, writing into
 * that activity's fields and calling its methods. LOADED is matched on the cache file name that
 * the activity saves in onStop. Every other handled action is dropped unless its URI extra equals
 * episode.getCurrentUri(), so events for other episodes change nothing. The DOWNLOADED and
 * ALREADY_IN_CACHE branch hides the download bar and records the new state, plus the play position
 * when one is known, in the bound cache service. When the AUTOPLAY extra is true, that branch also
 * starts AudioService on the current track. The other branches update the status line and then the
 * options menu through updateMenuItems.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast10015_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, fields and services this receiver reads and updates; it is also the
	 * Context for the delete toast.
	 */
	final Podcast10015_Episode episode;
	
	public Podcast10015_Episode$AudioCacheServiceReceiver(Podcast10015_Episode podcastActivity) {
	    super();
	    this.episode = podcastActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// LOADED compares against the same file name onStop passes to saveCache, so loading this
		// podcast's cache refreshes the menu items.
		if ("teldedor.burundiradio.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
            if (filename != null
                    && filename.equals("Podcast10015_cache.dat")) {
                episode.updateMenuItems();
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            // The length check matters because getCurrentUri returns an empty string when no track
            // is loaded, and an empty extra would otherwise match it.
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                episode.updateMenuItems();
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED".equals(action)
                || "teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                // The bar is shared with the downloader receiver and is looked up lazily; if the
                // layout has no such view it stays null and is skipped.
                if (episode.downloadProgress == null)
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                if (episode.downloadProgress != null) {
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateMenuItems();
                // With AUTOPLAY the finished download is played at once and marked PLAYING;
                // otherwise the item is only marked DOWNLOADED.
                if (intent.getBooleanExtra("teldedor.burundiradio.extra.AUTOPLAY", false)) {
                    Intent playIntent = new Intent("teldedor.burundiradio.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
                    episode.setStatus(CacheState.PLAYING);
                    {
                        // Store the new status, with the playback position when there is one
                        int lastPlayPosition = -1;
                        // The state is written only while a cache service is bound and a playlist
                        // exists. The position comes from the bound audio service, and -1 (no
                        // service) means only the status is stored; for example, a position of
                        // 42000 gives setItem(uri, 42000, PLAYING).
                        if (fromUri != null
                                && episode.cacheService != null && episode.playlist != null) {
                            if (episode.audioService != null) {
                                lastPlayPosition = episode.audioService.getPosition();
                            }
                            if (lastPlayPosition != -1) {
                                episode.cacheService.setItem(fromUri, lastPlayPosition, CacheState.PLAYING);
                            } else {
                                episode.cacheService.setStatus(fromUri, CacheState.PLAYING);
                            }
                        }
                    }
                    // Track index and player type 2 are the values AudioServiceReceiver checks
                    // before treating a state broadcast as belonging to this screen's track.
                    playIntent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", episode.currentTrack);
                    playIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
                    // startAudioService both starts the service and binds it on first use, so
                    // audioService becomes available for later position reads.
                    episode.startAudioService(playIntent);
                } else {
                    episode.setStatus(CacheState.DOWNLOADED);
                    {
                        // Store the new status, with the playback position when there is one
                        int lastPlayPosition = -1;
                        if (fromUri != null
                                && episode.cacheService != null && episode.playlist != null) {
                            if (episode.audioService != null) {
                                lastPlayPosition = episode.audioService.getPosition();
                            }
                            if (lastPlayPosition != -1) {
                                episode.cacheService.setItem(fromUri, lastPlayPosition, CacheState.DOWNLOADED);
                            } else {
                                episode.cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.DELETED".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                // The deleted status stays for 4500 ms, after which the StatusResetTask posted on
                // the activity's handler runs.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    episode.handler.postDelayed(new StatusResetTask(this), 4500);
                }
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                episode.setStatus(CacheState.CANCELLED);
                episode.updateMenuItems();
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.ERROR".equals(action)) {
            // ERROR and STATUS_CHANGE carry the URI in the FILE extra rather than FROM_URI.
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FILE");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
                // A non-empty message is shown inside the error_message string; a missing or empty
                // one falls back to the generic ERROR label.
                if (errorMessage != null && errorMessage.length() > 0) {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                } else {
                    episode.setStatus(CacheState.ERROR);
                }
                episode.updateMenuItems();
            }
        } else if ("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            String fromUri = intent.getStringExtra("teldedor.burundiradio.extra.FILE");
            if (fromUri != null
                    && fromUri.length() > 0 
                    && fromUri.equals(episode.getCurrentUri())) {
                String status = intent.getStringExtra("teldedor.burundiradio.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must be the exact name of a CacheState constant, since
                    // valueOf throws IllegalArgumentException for any other string.
                    CacheState cacheStatus = CacheState.valueOf(status);
                    episode.setStatus(cacheStatus);
                    episode.updateMenuItems();
                }
            }
        }
	}

}
