/*
 * Turns AudioService broadcasts into play/pause buttons, seek-bar position and status text on the
 * episode screen. STATE_CHANGED updates the controls only when the service uses player type 2 and
 * its current item is the track this screen shows. For any other state it resets the controls to a
 * stopped look. POSITION_CHANGED moves the seek bar and stores the position in the cache,
 * TRACK_CHANGED switches the screen to the new index, and ERROR shows an error status while a
 * service is bound. The Playing/Paused/Stopped/Preparing handling repeats the block in
 * Podcast10021_Episode.showTrack, so a change to one belongs in both.
 */
package teldedor.burundiradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast10021_Episode$AudioServiceReceiver extends BroadcastReceiver {
        final Podcast10021_Episode episode;

        @Override
        public void onReceive(final Context context,
                            final Intent intent) {
            String action = intent.getAction();
            if ("teldedor.burundiradio.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("teldedor.burundiradio.extra.STATE");
                int playerType = intent.getIntExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 0);
                AudioItem serviceItem = (AudioItem) intent.getParcelableExtra("teldedor.burundiradio.extra.CURRENT_ITEM");
                // All five conditions must hold: player type 2 (the value this screen sends), a
                // playlist, an item in the broadcast, the playlist's current index equal to
                // currentTrack, and isSameAs on the playlist's current item. Example: the service
                // is on index 3 while the screen shows index 5, so showingCurrent is false and the
                // else branch runs.
                boolean showingCurrent = (playerType == 2) && (this.episode.playlist != null) && (serviceItem != null) && (this.episode.playlist.getCurrentIndex() == this.episode.currentTrack) && serviceItem.isSameAs(this.episode.playlist.getCurrentItem());
                if (showingCurrent) {
                    // The STATE extra must name a PlaybackState constant; Enum.valueOf throws on
                    // null or on an unknown name.
                    PlaybackState playbackState = PlaybackState.valueOf(stateString);
                    // Passing true shows the pause button and hides the play button, so this is
                    // true only while the service reports Playing.
                    this.episode.setPlayButtonsVisible(playbackState == PlaybackState.Playing);
                    if (playbackState == PlaybackState.Playing) {
                        this.episode.setupSeekBar();
                        this.episode.stopBlinking();
                        // resolveStatus prefers the state the cache already holds for this URI and
                        // uses PLAYING only when the cache is absent or reports NONE.
                        CacheState playingStatus = this.episode.resolveStatus(this.episode.getCurrentUri(), CacheState.PLAYING);
                        this.episode.showStatus(playingStatus);
                    } else if (playbackState == PlaybackState.Paused) {
                        this.episode.startBlinking();
                        this.episode.showStatus(CacheState.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                        this.episode.resetProgress();
                        this.episode.stopBlinking();
                        CacheState stoppedStatus = this.episode.resolveStatus(this.episode.getCurrentUri(), CacheState.STOPPED);
                        this.episode.showStatus(stoppedStatus);
                    } else if (playbackState == PlaybackState.Preparing) {
                        this.episode.stopBlinking();
                        if (this.episode.playlist != null) {
                            AudioItem currentItem = this.episode.playlist.getItem(this.episode.currentTrack);
                            // The buffering text appears only for a downloadable item that has no
                            // local file, so a preparing local file leaves the status line
                            // unchanged.
                            if ((currentItem != null) && currentItem.isDownloadable()
                                && ((this.episode.audioCache == null) || !this.episode.audioCache.hasLocalFile(currentItem.getUri()))) {
                                this.episode.setStatusText(this.episode.getString(R.string.buffering));
                            }
                        }
                    }

                    // The state string is parsed a second time here; go-to-track visibility is
                    // recomputed only for Playing.
                    if (PlaybackState.valueOf(stateString) == PlaybackState.Playing) {
                        this.episode.updateMenuVisibility();
                    }
                } else {
                    // The broadcast is about another track or player, so this screen drops back to
                    // zero progress, the play button and no blinking.
                    this.episode.resetProgress();
                    this.episode.setPlayButtonsVisible(false);
                    this.episode.stopBlinking();
                }
            } else if ("teldedor.burundiradio.broadcast.POSITION_CHANGED".equals(action)) {
                String cacheKey = intent.getStringExtra("teldedor.burundiradio.extra.FILE");
                // isCurrentItem rejects a null or empty FILE extra, so position updates without a
                // key are ignored.
                if (this.episode.isCurrentItem(cacheKey)) {
                    int seekPosition = intent.getIntExtra("teldedor.burundiradio.extra.SEEK_POSITION", 0);
                    // getSeekBar finds and caches the view; after that the field can be used
                    // directly.
                    if (this.episode.getSeekBar() != null) {
                        this.episode.seekBar.setProgress(seekPosition);
                        this.episode.setCurrentTimeText(TimeFormat.format(seekPosition));
                    }

                    if (this.episode.audioCache != null) {
                        // The position is kept in the cache under the episode URI through setSize.
                        // updateProgress and setupSeekBar read it back to restore the bar when
                        // nothing is playing.
                        this.episode.audioCache.setSize(cacheKey, seekPosition);
                    }
                }
            } else if ("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Now-playing text changes are not shown on this screen.
            } else if ("teldedor.burundiradio.broadcast.TRACK_CHANGED".equals(action)) {
                int trackIndex = intent.getIntExtra("teldedor.burundiradio.extra.TRACK_INDEX", -1);
                // The index defaults to -1 when the extra is missing. showTrack changes nothing
                // when the playlist has no item at the index it is given.
                if (trackIndex != this.episode.currentTrack) {
                    this.episode.showTrack(trackIndex);
                }
            } else if ("teldedor.burundiradio.broadcast.ERROR".equals(action)) {
                // Errors are shown only while a service is bound; onStop sets audioService to
                // null.
                if (this.episode.audioService != null) {
                    this.episode.showStatus(CacheState.ERROR);
                }
            }
        }

        public Podcast10021_Episode$AudioServiceReceiver(final Podcast10021_Episode episode) {
            this.episode = episode;
        }
    }
