/*
 * Updates the episode screen from broadcasts sent by the audio cache service. Every branch first
 * checks that the broadcast concerns what this screen shows, and ignores it otherwise. The LOADED
 * branch compares the FILENAME extra with the cache file this screen saves. The other branches
 * compare a URI extra with episode.getCurrentUri(). When a download finishes or the file is
 * already cached, the receiver hides the progress bar, records the new state in the episode's
 * audioCache and, if the AUTOPLAY extra is set, starts playback through AudioService. The
 * remaining branches rewrite the status line and refresh the download menu. The receiver reads and
 * writes the episode's package-private fields directly, so those fields and their null checks are
 * shared with the activity.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast10021_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Activity whose views and fields this receiver updates; it is fixed by the constructor
         * and never replaced.
         */
        final Podcast10021_Episode episode;

        @Override
        public void onReceive(final Context context,
                            final Intent intent) {
            final String action = intent.getAction();
            // LOADED is matched on a file name rather than a URI, so only loads of
            // "Podcast10021_cache.dat" (the name onStop saves under) refresh the menu; loads of
            // any other cache file are ignored.
            if ("teldedor.burundiradio.AudioCache.broadcast.LOADED".equals(action)) {
                final String filename = intent.getStringExtra("teldedor.burundiradio.extra.FILENAME");
                if ((filename != null) && filename.equals("Podcast10021_cache.dat")) {
                    this.episode.updateDownloadMenu();
                }
            } else if ("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                // getCurrentUri returns "" when no track is shown, so the length test keeps an
                // empty extra from ever matching.
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    this.episode.updateDownloadMenu();
                }
            } else if ("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    // The progress bar is looked up lazily and kept in the episode's field; it
                    // stays null if the layout has no such view, which is why each use below is
                    // guarded.
                    if (this.episode.downloadProgress == null) {
                        this.episode.downloadProgress = (ProgressBar) this.episode.findViewById(R.id.download_progress);
                    }

                    if (this.episode.downloadProgress != null) {
                        this.episode.downloadProgress.setVisibility(View.GONE);
                    }

                    this.episode.updateDownloadMenu();
                    // AUTOPLAY defaults to false when the extra is absent; only a true value turns
                    // the finished download straight into playback.
                    if (intent.getBooleanExtra("teldedor.burundiradio.extra.AUTOPLAY", false)) {
                        // The PLAY intent is addressed to AudioService explicitly, with no data
                        // URI; the track is identified by the extras added below.
                        final Intent playIntent = new Intent("teldedor.burundiradio.audio.action.PLAY",
                                                             null,
                                                             this.episode.getApplicationContext(),
                                                             AudioService.class);
                        this.episode.showStatus(CacheState.PLAYING);
                        // A position from the bound AudioService is stored together with the
                        // state. Example: getPosition() gives 42000, so setItem(uri, 42000,
                        // PLAYING) runs. With no service, or a reported -1, position stays -1 and
                        // only the state is recorded through setStatus.
                        if ((uri != null) && (this.episode.audioCache != null) && (this.episode.playlist != null)) {
                            int position = -1;
                            if (this.episode.audioService != null) {
                                position = this.episode.audioService.getPosition();
                            }

                            if (position != -1) {
                                this.episode.audioCache.setItem(uri, position, CacheState.PLAYING);
                            } else {
                                this.episode.audioCache.setStatus(uri, CacheState.PLAYING);
                            }
                        }

                        // These are the same track index and player type 2 that playTrack sends,
                        // so the service plays the item this screen shows. startAndBindService
                        // starts the service and binds to it only if it is not already connected.
                        playIntent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", this.episode.currentTrack);
                        playIntent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
                        this.episode.startAndBindService(playIntent);
                    } else {
                        // Without autoplay the finished file is only marked DOWNLOADED, both on
                        // screen and in the cache, using the same position rule as the autoplay
                        // branch.
                        this.episode.showStatus(CacheState.DOWNLOADED);
                        if ((uri != null) && (this.episode.audioCache != null) && (this.episode.playlist != null)) {
                            int position = -1;
                            if (this.episode.audioService != null) {
                                position = this.episode.audioService.getPosition();
                            }

                            if (position != -1) {
                                this.episode.audioCache.setItem(uri, position, CacheState.DOWNLOADED);
                            } else {
                                this.episode.audioCache.setStatus(uri, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("teldedor.burundiradio.AudioCache.broadcast.DELETED".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    // The deleted status stays visible until the StatusClearTask posted below runs
                    // 4500 ms later; a toast is shown as well.
                    this.episode.setStatusText(context.getString(R.string.status_deleted));
                    if (this.episode.handler != null) {
                        this.episode.handler.postDelayed(new StatusClearTask(this), 4500L);
                    }

                    Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("teldedor.burundiradio.AudioCache.broadcast.CANCELLED".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FROM_URI");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    this.episode.showStatus(CacheState.CANCELLED);
                    this.episode.updateDownloadMenu();
                }
            } else if ("teldedor.burundiradio.AudioCache.broadcast.ERROR".equals(action)) {
                // ERROR and STATUS_CHANGE carry the episode URI in the FILE extra, not in FROM_URI
                // as the other cache broadcasts do.
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FILE");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    final String errorMessage = intent.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE");
                    // A non-empty message is shown through the error_message format string; a null
                    // or empty one falls back to the generic ERROR label.
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                    } else {
                        this.episode.showStatus(CacheState.ERROR);
                    }

                    this.episode.updateDownloadMenu();
                }
            } else if ("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                final String uri = intent.getStringExtra("teldedor.burundiradio.extra.FILE");
                if ((uri != null) && (uri.length() > 0) && uri.equals(this.episode.getCurrentUri())) {
                    final String statusName = intent.getStringExtra("teldedor.burundiradio.extra.STATUS");
                    if (statusName != null) {
                        // CacheState.valueOf requires the STATUS extra to be the exact name of a
                        // CacheState constant; any other text throws IllegalArgumentException.
                        final CacheState status = CacheState.valueOf(statusName);
                        this.episode.showStatus(status);
                        this.episode.updateDownloadMenu();
                    }
                }
            }
        }

        /**
         * The episode must be non-null, because onReceive dereferences it on every branch without
         * a check.
         */
        public Podcast10021_Episode$AudioCacheServiceReceiver(final Podcast10021_Episode episode) {
            this.episode = episode;
        }
    }
