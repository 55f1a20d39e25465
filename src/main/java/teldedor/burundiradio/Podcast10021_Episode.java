/*
 * Activity that shows one podcast episode from the playlist held by Podcast10021_PlaylistManager,
 * with play/pause controls, a seek bar, a status line and download, cancel and delete menu
 * entries. onStart binds AudioService for playback and AudioCacheService for download and
 * local-file state, and registers three broadcast receivers. onStop saves the cache, unbinds both
 * services and unregisters the receivers, so audioService, audioCache and the receivers exist only
 * between those two calls and each use checks for null. currentTrack indexes the playlist, and
 * getCurrentUri derives the URI every receiver compares against. Playback requests go out as
 * intents through startAndBindService, and the service's state comes back as broadcasts that
 * update this screen.
 */
package teldedor.burundiradio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

public class Podcast10021_Episode extends SherlockActivity {
    /**
     * Gates the download entries of the context menu and the options-menu transfer items in
     * onPrepareOptionsMenu; it is false here and nothing in this class assigns it.
     */
    private static boolean downloadEnabled = false;

    /**
     * Stays -1 until onCreate resolves it with ThemeHelper.getIndex; a value of 0 or more selects
     * the app name used for the action-bar title and the analytics label.
     */
    int titleIndex = -1;
    Playlist playlist;
    /**
     * -1 means no track is shown. showTrack sets it only when the playlist has an item at the
     * index, and onCreate restores it from the "Track" key written by onSaveInstanceState.
     */
    int currentTrack = -1;

    /**
     * Set to null by onStop; every caller checks it, and many actions fall back to intents sent to
     * AudioCacheService when it is null.
     */
    AudioCacheService audioCache;
    /**
     * Together with cacheBinding this keeps onStart from binding twice and tells onStop whether
     * unbindService must be called; onStop clears both flags.
     */
    boolean cacheConnected;
    private boolean cacheBinding;
    private ServiceConnection cacheConnection;
    boolean cacheRegistered;
    private Podcast10021_Episode$AudioCacheServiceReceiver cacheReceiver;

    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private MenuItem downloadItem;
    private MenuItem goToTrackItem;
    private ImageView backgroundImage;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of building a share intent.
     */
    private boolean shareEnabled = false;
    TextView currentTimeText;
    /**
     * Found lazily by the receivers on first use; it stays null if the layout has no
     * download_progress view.
     */
    ProgressBar downloadProgress;
    private TextView totalTimeText;
    private TextView statusText;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private View buttonsView;
    private Podcast10021_Episode$PlayClickListener playClickListener;
    private Podcast10021_Episode$PauseClickListener pauseClickListener;
    /**
     * Player type used by the plain play menu entry; it starts as STREAM and is replaced from
     * PodcastPreferences on each onStart.
     */
    PlayerType playSource;
    private static AdFactory adFactory = new AdFactory();
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the activity;
     * the cache receiver uses it to post a delayed task after a deletion.
     */
    final Handler handler;
    /**
     * setupSeekBar posts this to the seek bar 1000 ms after it finds the service playing this
     * track.
     */
    Runnable progressUpdater;
    SeekBar seekBar;
    AudioService audioService;
    /**
     * Together with serviceBinding this guards the AudioService binding in the same way the cache
     * flags guard the cache service.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    private ServiceConnection playbackConnection;
    private Podcast10021_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast10021_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    /**
     * Started when playback pauses and stopped when it plays, stops or prepares; it drives the
     * blink task created in the constructor.
     */
    private ProgressTicker timerHelper;

    /**
     * The listeners, connections and runnables are created once per activity, so unbindService in
     * onStop receives the same ServiceConnection objects that bindService was given.
     */
    public Podcast10021_Episode() {
        this.playSource = PlayerType.STREAM;
        this.handler = new Handler();
        this.playClickListener = new Podcast10021_Episode$PlayClickListener(this);
        this.pauseClickListener = new Podcast10021_Episode$PauseClickListener(this);
        this.playbackConnection = new PlaybackConnection(this);
        this.cacheConnection = new Podcast10021_Episode$CacheConnection(this);
        this.timerHelper = new ProgressTicker(new Podcast10021_Episode$BlinkTask(this));
        this.progressUpdater = new Podcast10021_Episode$ProgressRunnable(this);
    }

    /**
     * Looks up the view only while the field is null; onStop clears the field, so after a restart
     * the bar is found again in the current layout.
     */
    final SeekBar getSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        return this.seekBar;
    }

    /**
     * Example: the cache holds DOWNLOADED for the URI, so DOWNLOADED is returned; the cache is
     * unbound or answers NONE, so the fallback (PLAYING or STOPPED from the callers) is returned.
     */
    final CacheState resolveStatus(final String uri, final CacheState fallback) {
        CacheState status;

        if (this.audioCache != null) {
            status = this.audioCache.getStatus(uri);
        } else {
            status = CacheState.NONE;
        }

        if (status == CacheState.NONE) {
            status = fallback;
        }

        return status;
    }

    /**
     * Does nothing when there is no playlist or no item at the index. Otherwise it sets
     * currentTrack and fills every view, restores status and position from the cache, refreshes
     * the menus, and applies the bound service's playback state the same way the AudioService
     * receiver does.
     */
    void showTrack(final int trackIndex) {
        if (this.playlist != null) {
            final AudioItem audioItem = this.playlist.getItem(trackIndex);
            if (audioItem != null) {
                this.currentTrack = trackIndex;
                final String title = audioItem.getTitle();
                final String description = audioItem.getDescription();
                String date = "";
                // A parseable date is shown relative to now, at minute resolution with abbreviated
                // units and months; a date DateParser cannot read is shown as the raw string.
                if (audioItem.getDate() != null && audioItem.getDate().length() > 0) {
                    Date parsedDate = DateParser.parse(audioItem.getDate());
                    Date now = new Date();
                    if (parsedDate != null) {
                        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(),
                                                                   now.getTime(),
                                                                   DateUtils.MINUTE_IN_MILLIS,
                                                                   DateUtils.FORMAT_ABBREV_RELATIVE
                                                                   | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = audioItem.getDate();
                    }
                }

                final TextView titleText = (TextView) this.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }

                TextView trackText = (TextView) this.findViewById(R.id.track_text);
                if ((this.currentTrack != -1) && (this.playlist != null)) {
                    // The track text is 1-based: currentTrack 0 in a 12-item playlist gives the
                    // x_of_y string with 1 and 12.
                    String trackString = this.getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());
                    if (trackText != null) {
                        trackText.setText(trackString);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }

                final TextView dateText = (TextView) this.findViewById(R.id.date_text);
                if ((date != null) && (date.length() > 0)) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }

                final TextView descriptionText = (TextView) this.findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        descriptionText.setText(this.getString(R.string.no_description));
                    }
                }

                final TextView artistHeading = (TextView) this.findViewById(R.id.artist_heading);
                final View artistLine = this.findViewById(R.id.artist_line);
                final TextView artistName = (TextView) this.findViewById(R.id.artist_text);
                String artist = "";
                if (artist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistName != null) {
                        artistName.setText(artist);
                        artistName.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistName != null) {
                        artistName.setVisibility(View.GONE);
                    }
                }

                // The status and position stored in the cache for this URI are shown first; the
                // live service state below can then overwrite them.
                this.updateStatus(audioItem.getUri());
                this.updateProgress(audioItem.getUri());
                // The seek bar's max is the duration scaled by 1000: a duration of 95 gives a max
                // of 95000. A duration of 0 or less leaves the total time and max unchanged.
                if (audioItem.getDuration() > 0) {
                    this.setTotalTimeText(TimeFormat.formatDuration(audioItem.getDuration()));
                    if (this.getSeekBar() != null) {
                        this.seekBar.setMax(audioItem.getDuration() * 1000);
                    }
                }

                this.updateMenuVisibility();
                this.updateDownloadMenu();
                // Playback state is applied only when a service is bound; otherwise the cache
                // state shown above stays.
                if (this.audioService != null) {
                    this.setPlayButtonsVisible(this.audioService.isPlaying());
                    PlaybackState playbackState = this.audioService.getState();
                    if (playbackState == PlaybackState.Playing) {
                        this.setupSeekBar();
                        this.stopBlinking();
                        CacheState playingStatus = this.resolveStatus(this.getCurrentUri(), CacheState.PLAYING);
                        this.showStatus(playingStatus);
                    } else if (playbackState == PlaybackState.Paused) {
                        this.startBlinking();
                        this.showStatus(CacheState.PAUSED);
                    } else if (playbackState == PlaybackState.Stopped) {
                        this.resetProgress();
                        this.stopBlinking();
                        CacheState stoppedStatus = this.resolveStatus(this.getCurrentUri(), CacheState.STOPPED);
                        this.showStatus(stoppedStatus);
                    } else if (playbackState == PlaybackState.Preparing) {
                        this.stopBlinking();
                        if (this.playlist != null) {
                            AudioItem currentItem = this.playlist.getItem(this.currentTrack);
                            if ((currentItem != null) && currentItem.isDownloadable()
                                && ((this.audioCache == null) || !this.audioCache.hasLocalFile(currentItem.getUri()))) {
                                this.setStatusText(this.getString(R.string.buffering));
                            }
                        }
                    }
                }

                // The analytics category includes the app name for titleIndex, and the label is
                // the episode title.
                Analytics.trackEvent("Podcast (" + ThemeHelper.getAppName(this, this.titleIndex) + ")", "Show Track", title);
            }
        }
    }

    /**
     * startService keeps the service running on its own, so playback survives the unbind in
     * onStop. Binding is requested only when not yet connected; an existing connection gets an
     * immediate setupSeekBar instead.
     */
    void startAndBindService(Intent intent) {
        this.startService(intent);
        if (!this.serviceConnected) {
            this.serviceBinding = true;
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        } else {
            this.setupSeekBar();
        }
    }

    /**
     * Adds the entry only if the menu has no item with this id, so the several paths in
     * onCreateContextMenu that add STOP or PAUSE cannot add it twice.
     */
    private static void addMenuItem(final ContextMenu menu, int id, int label) {
        if (menu.findItem(id) == null) {
            menu.add(ContextMenu.NONE, id, ContextMenu.NONE, label);
        }
    }

    /**
     * STOPPED and READY blank the status line; every other state shows the label CacheState
     * supplies.
     */
    void showStatus(CacheState status) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            if ((status == CacheState.STOPPED) || (status == CacheState.READY)) {
                this.statusText.setText("");
            } else {
                this.statusText.setText(status.getLabel(this));
            }
        }
    }

    /**
     * Order of choice: a local file or live item is played at once; a non-downloadable item does
     * nothing; with the cache bound, a cached file is played, STREAM streams the item, and
     * otherwise a download is queued if canDownload allows it. Each play path sends the current
     * seek-bar progress as SEEK_TO and also stores it in the cache as the resume point. Nothing
     * happens when the playlist is missing or currentTrack is not a valid index.
     */
    void playTrack(PlayerType playerType) {
        if ((this.playlist != null) && this.playlist.isValidIndex(this.currentTrack)) {
            // The bound service is switched to this playlist, player type 2 and continuous play
            // before the PLAY intent arrives.
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.setPlayerType(2);
                this.audioService.setContinuous(true);
            }

            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if (audioItem != null) {
                if (audioItem.isLocalFile() || audioItem.isLive()) {
                    Intent intent = new Intent("teldedor.burundiradio.audio.action.PLAY",
                                               null,
                                               this.getApplicationContext(),
                                               AudioService.class);
                    intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", this.currentTrack);
                    intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
                    int seekPosition = this.getSeekPosition();
                    intent.putExtra("teldedor.burundiradio.extra.SEEK_TO", seekPosition);
                    if (this.audioCache != null) {
                        this.audioCache.setSize(audioItem.getUri(), seekPosition);
                    }
                    this.showStatus(CacheState.PLAYING);
                    this.startAndBindService(intent);
                } else if (audioItem.isLive() || !audioItem.isDownloadable()) {
                    // Nothing to play for this item.
                } else if (this.audioCache != null) {
                    if (this.audioCache.hasLocalFile(audioItem.getUri())) {
                        Intent intent = new Intent("teldedor.burundiradio.audio.action.PLAY",
                                                   null,
                                                   this.getApplicationContext(),
                                                   AudioService.class);
                        intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", this.currentTrack);
                        intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
                        int seekPosition = this.getSeekPosition();
                        intent.putExtra("teldedor.burundiradio.extra.SEEK_TO", seekPosition);
                        this.audioCache.setSize(audioItem.getUri(), seekPosition);
                        // The status reads STREAMING instead of PLAYING when the service is
                        // already streaming this same item, even though a local copy now exists.
                        boolean alreadyStreaming = false;
                        if ((this.audioService != null)
                            && this.isCurrentItem(this.audioService.getCurrentItem().getUri())
                            && this.audioService.isStreaming()) {
                            alreadyStreaming = true;
                        }

                        if (alreadyStreaming) {
                            this.showStatus(CacheState.STREAMING);
                        } else {
                            this.showStatus(CacheState.PLAYING);
                        }

                        this.startAndBindService(intent);
                    } else if (playerType == PlayerType.STREAM) {
                        Intent intent = new Intent("teldedor.burundiradio.audio.action.PLAY",
                                                   null,
                                                   this.getApplicationContext(),
                                                   AudioService.class);
                        intent.putExtra("teldedor.burundiradio.extra.TRACK_INDEX", this.currentTrack);
                        intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
                        int seekPosition = this.getSeekPosition();
                        intent.putExtra("teldedor.burundiradio.extra.SEEK_TO", seekPosition);
                        this.audioCache.setSize(audioItem.getUri(), seekPosition);
                        // The mirror of the cached case: if the service is already playing this
                        // item from a local file, the status says PLAYING instead of STREAMING.
                        boolean alreadyPlayingLocalFile = false;
                        if ((this.audioService != null)
                            && this.isCurrentItem(this.audioService.getCurrentItem().getUri())
                            && this.audioService.isPlayingLocalFile()) {
                            alreadyPlayingLocalFile = true;
                        }

                        if (alreadyPlayingLocalFile) {
                            this.showStatus(CacheState.PLAYING);
                        } else {
                            this.showStatus(CacheState.STREAMING);
                        }

                        this.startAndBindService(intent);
                    } else if (this.canDownload(audioItem.getUri())) {
                        String uri = audioItem.getUri();
                        if ((uri != null) && (uri.length() > 0)) {
                            // Downloads need external storage; without it only a toast is shown
                            // and the cache is not touched.
                            if (NetworkStatus.isExternalStorageAvailable()) {
                                this.audioCache.setSize(audioItem.getUri(), this.getSeekPosition());
                                boolean queued = this.audioCache.download(uri, false, true);
                                // download returns false when the request could not be queued, and
                                // the user is told by a toast.
                                if (!queued) {
                                    Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Passing true means the track is playing: the pause button shows, the play button hides, and
     * a tap on the buttons area pauses. Passing false reverses all three.
     */
    void setPlayButtonsVisible(boolean visible) {
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            // The buttons container takes the listener that matches the visible button, so a tap
            // anywhere in it acts like that button.
            this.buttonsView.setOnClickListener(visible ? this.pauseClickListener : this.playClickListener);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only with a bound cache and a state other than QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. A CANCELLED or ERROR state therefore allows a new download.
     */
    private boolean canDownload(final String uri) {
        boolean allowed = false;

        if (this.audioCache != null) {
            final CacheState cacheState = this.audioCache.getStatus(uri);
            if ((cacheState != CacheState.QUEUED) && (cacheState != CacheState.DOWNLOADING) && (cacheState
                    != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING)) {
                allowed = true;
            }
        }

        return allowed;
    }

    /**
     * Checks only that the service is on this screen's playlist, whatever track it plays. Stop and
     * rewind use this test.
     */
    private boolean isCurrentTrackActive() {
        boolean active = false;

        if ((this.audioService != null) && (this.playlist != null)) {
            active = this.playlist.hasId(this.audioService.getPlaylistId());
        }

        return active;
    }

    /**
     * Stricter than isCurrentTrackActive: the service must be on this playlist and on the same
     * index as currentTrack.
     */
    boolean isCurrentTrackPlaying() {
        boolean playing = false;

        if ((this.audioService != null) && (this.playlist != null)) {
            if (this.playlist.hasId(this.audioService.getPlaylistId())) {
                int currentIndex = this.audioService.getTrackIndex();
                playing = currentIndex == this.currentTrack;
            }
        }

        return playing;
    }

    /**
     * True only for QUEUED or DOWNLOADING; with no cache bound it is false, so no cancel entry is
     * offered.
     */
    private boolean isQueuedOrDownloading(String id) {
        boolean queuedOrDownloading = false;

        if (this.audioCache != null) {
            final CacheState state = this.audioCache.getStatus(id);
            queuedOrDownloading = (state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING);
        }

        return queuedOrDownloading;
    }

    final boolean isCurrentItem(final String uri) {
        boolean current = false;

        if ((uri != null) && (uri.length() > 0) && uri.equals(this.getCurrentUri())) {
            current = true;
        }

        return current;
    }

    /**
     * Marks the track PAUSED in the cache before sending the PAUSE intent, so the stored state
     * already reads PAUSED when the service reports back. Another track playing, or no bound
     * service, leaves everything unchanged.
     */
    final void pausePlayback() {
        if ((this.audioService != null) && (this.playlist != null)) {
            boolean playingCurrent = false;
            if (this.playlist.hasId(this.audioService.getPlaylistId())) {
                int currentIndex = this.audioService.getTrackIndex();
                playingCurrent = currentIndex == this.currentTrack;
            }

            if (playingCurrent) {
                if (this.audioCache != null) {
                    this.audioCache.setStatus(this.getCurrentUri(), CacheState.PAUSED);
                }

                Intent intent = new Intent("teldedor.burundiradio.audio.action.PAUSE",
                                           null,
                                           this.getApplicationContext(),
                                           AudioService.class);
                this.startService(intent);
            }
        }
    }

    final void setStatusText(String text) {
        if (this.statusText == null) {
            this.statusText = (TextView) this.findViewById(R.id.status_text);
        }

        if (this.statusText != null) {
            this.statusText.setText(text);
        }
    }

    /**
     * Falls back to 0 when there is no seek bar, so play requests then start from the beginning.
     */
    private int getSeekPosition() {
        int position = 0;

        if (this.getSeekBar() != null) {
            position = this.seekBar.getProgress();
        }

        return position;
    }

    /**
     * Shows whatever state the cache holds, including NONE; nothing changes when the cache is
     * unbound.
     */
    final void updateStatus(final String cacheKey) {
        if (this.audioCache != null) {
            CacheState status = this.audioCache.getStatus(cacheKey);
            this.showStatus(status);
        }
    }

    /**
     * Empty string when there is no playlist or no item at currentTrack. isCurrentItem never
     * matches an empty uri, so no broadcast is treated as belonging to this screen then.
     */
    final String getCurrentUri() {
        return (this.playlist != null) && (this.playlist.getItem(this.currentTrack) != null) ? this.playlist.getItem(this.currentTrack).getUri() : "";
    }

    /**
     * Only a stored position above 0 is applied, so a zero position leaves the bar and time text
     * as they are.
     */
    final void updateProgress(final String cacheKey) {
        if (this.audioCache != null) {
            final int position = this.audioCache.getSize(cacheKey);
            if ((position > 0) && (this.getSeekBar() != null)) {
                this.seekBar.setProgress(position);
                this.setCurrentTimeText(TimeFormat.format(position));
            }
        }
    }

    /**
     * The go-to-track item shows when a service is bound, a track is shown, the service is on this
     * playlist, and the playlist's current index is not the shown track. The menu is invalidated
     * only when visibility actually flips.
     */
    final void updateMenuVisibility() {
        if (this.goToTrackItem != null) {
            boolean wasVisible = this.goToTrackItem.isVisible();
            boolean visible = (this.audioService != null) && (this.currentTrack != -1) && this.isCurrentTrackActive()
                              && ((this.playlist == null) || (this.playlist.getCurrentIndex() != this.currentTrack));
            if (wasVisible != visible) {
                this.goToTrackItem.setVisible(visible);
                this.invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTimeText(final String text) {
        if (this.totalTimeText == null) {
            this.totalTimeText = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeText != null) {
            this.totalTimeText.setText(text);
        }
    }

    /**
     * Recomputes download, cancel and delete visibility and invalidates the menu once if any of
     * them changed. Example: a downloadable item with no local file in state DOWNLOADING hides
     * download (canDownload is false), shows cancel and hides delete. Before onCreateOptionsMenu
     * has run, the item fields are null and nothing changes.
     */
    final void updateDownloadMenu() {
        boolean changed = false;

        if ((this.audioCache != null) && (this.playlist != null)) {
            boolean needsDownload = false;
            String uri = this.getCurrentUri();
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            if ((audioItem != null) && audioItem.isDownloadable()) {
                // Only a downloadable item can need a download; a local or non-downloadable item
                // leaves needsDownload false, which hides both download and cancel.
                needsDownload = !this.audioCache.hasLocalFile(uri);
            }

            if (this.downloadItem != null) {
                boolean visible = this.downloadItem.isVisible();
                boolean newVisible = needsDownload && this.canDownload(uri);
                if (visible != newVisible) {
                    this.downloadItem.setVisible(newVisible);
                    changed = true;
                }
            }

            if (this.cancelDownloadItem != null) {
                boolean visible = this.cancelDownloadItem.isVisible();
                final boolean newVisible = needsDownload
                                     && (this.audioCache != null) && (this.audioCache.getStatus(uri) == CacheState.DOWNLOADING);
                if (visible != newVisible) {
                    this.cancelDownloadItem.setVisible(newVisible);
                    changed = true;
                }
            }

            if (this.deleteItem != null) {
                boolean visible = this.deleteItem.isVisible();
                final boolean newVisible = (audioItem != null) && audioItem.isDownloadable() && this.audioCache.hasLocalFile(this.getCurrentUri());
                if (visible != newVisible) {
                    this.deleteItem.setVisible(newVisible);
                    changed = true;
                }
            }
        } else {
            if ((this.downloadItem != null) && this.downloadItem.isVisible()) {
                this.downloadItem.setVisible(false);
                changed = true;
            }

            if ((this.cancelDownloadItem != null) && this.cancelDownloadItem.isVisible()) {
                this.cancelDownloadItem.setVisible(false);
                changed = true;
            }

            if ((this.deleteItem != null) && this.deleteItem.isVisible()) {
                this.deleteItem.setVisible(false);
                changed = true;
            }
        }

        if (changed) {
            this.invalidateOptionsMenu();
        }
    }

    final void setCurrentTimeText(final String text) {
        if (this.currentTimeText == null) {
            this.currentTimeText = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeText != null) {
            this.currentTimeText.setText(text);
        }
    }

    /**
     * Finds the seek bar directly rather than through getSeekBar, then zeroes it and the
     * elapsed-time text.
     */
    final void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTimeText("0:00");
    }

    /**
     * Always looks the view up again and does nothing more when no service is bound. If the
     * service is active on this screen's track, the bar takes the service's duration and position,
     * and a playing service gets progressUpdater posted 1000 ms later. Otherwise the bar shows the
     * position stored in the cache. A new SeekBarListener is attached on each call, and the
     * buttons show pause only when this track is playing.
     */
    final void setupSeekBar() {
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null) {
                boolean playingCurrent = (this.playlist != null)
                                         && this.playlist.hasId(this.audioService.getPlaylistId())
                                         && (this.audioService.getTrackIndex() == this.currentTrack);
                int position;
                // Positions of 0 or less show "0:00"; a duration of 0 or less leaves the total
                // time at "0:00".
                if (this.audioService.isActive() && playingCurrent) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    position = this.audioService.getPosition();
                    if (position > 0) {
                        this.seekBar.setProgress(position);
                        this.setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }

                    final int length = this.audioService.getDuration();
                    if (length > 0) {
                        this.setTotalTimeText(TimeFormat.format(length));
                    } else {
                        this.setTotalTimeText("0:00");
                    }

                    if (this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000L);
                    }
                } else {
                    // The cached resume position is shown without changing the bar's max; with no
                    // cache or no item the bar goes back to 0.
                    AudioItem audioItem = this.playlist != null ? this.playlist.getItem(this.currentTrack) : null;
                    if ((this.audioCache != null) && (audioItem != null)) {
                        position = this.audioCache.getSize(audioItem.getUri());
                        if (position > 0) {
                            this.seekBar.setProgress(position);
                            this.setCurrentTimeText(TimeFormat.format(position));
                        } else {
                            this.seekBar.setProgress(0);
                            this.setCurrentTimeText("0:00");
                        }
                    } else {
                        this.seekBar.setProgress(0);
                    }
                }

                this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
                this.setPlayButtonsVisible(this.audioService.isPlaying() && playingCurrent);
            }
        }
    }

    final void startBlinking() {
        if (this.timerHelper != null) {
            this.timerHelper.start();
        }
    }

    /**
     * Runs only once currentTimeText has been found, and makes the elapsed time visible again in
     * case a blink left it hidden.
     */
    final void stopBlinking() {
        if ((this.timerHelper != null) && (this.currentTimeText != null)) {
            this.timerHelper.stop();
            this.currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ActivityHooks gets the back press first, then the activity finishes without calling the
     * superclass.
     */
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        this.finish();
    }

    /**
     * Handles the MENU_ID_* entries added in onCreateContextMenu. Download and delete call the
     * bound cache directly, or send an intent to AudioCacheService when it is unbound. Unknown ids
     * go to the superclass, and false is returned only if it did not handle them.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemSelected = true;

        switch (item.getItemId()) {
            case MENU_ID_DOWNLOAD:
                if (this.audioCache != null) {
                    this.audioCache.download(this.getCurrentUri(), false, true);
                } else {
                    // The unbound path sends the current URI with AUTOPLAY true, matching the true
                    // third argument of the direct call above.
                    Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD",
                                               null,
                                               this.getApplicationContext(),
                                               AudioCacheService.class);
                    intent.putExtra("teldedor.burundiradio.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
                    this.startService(intent);
                }

                Analytics.trackEvent("Podcast Episode", "Play", "Podcast10021");
                break;
            case MENU_ID_DOWNLOAD_ONLY:
                if (this.audioCache != null) {
                    this.audioCache.download(this.getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD",
                                               null,
                                               this.getApplicationContext(),
                                               AudioCacheService.class);
                    intent.putExtra("teldedor.burundiradio.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;
            case MENU_ID_CANCEL_DOWNLOAD:
                if (this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUri());
                }
                break;
            case MENU_ID_PLAY_STREAM:
                this.playTrack(PlayerType.STREAM);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast10021");
                break;
            case MENU_ID_PLAY:
                this.playTrack(this.playSource);
                Analytics.trackEvent("Podcast Episode", "Play", "Podcast10021");
                break;
            case MENU_ID_PAUSE:
                if (this.isCurrentTrackPlaying()) {
                    this.pausePlayback();
                }
                break;
            case MENU_ID_STOP:
                if (this.isCurrentTrackActive()) {
                    Intent intent = new Intent("teldedor.burundiradio.audio.action.STOP",
                                               null,
                                               this.getApplicationContext(),
                                               AudioService.class);
                    this.startService(intent);
                }
                break;
            case MENU_ID_REWIND:
                // isCurrentTrackActive confirms audioService is non-null before seekTo(0). The
                // stored position of the playlist's current item is reset to 0, and the bar is
                // reset only when the service is on this screen's own track.
                if (this.isCurrentTrackActive()) {
                    this.audioService.seekTo(0);
                    if ((this.audioCache != null) && (this.playlist != null)) {
                        AudioItem audioItem = this.playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.audioCache.setSize(audioItem.getUri(), 0);
                        }
                    }

                    if ((this.getSeekBar() != null) && this.isCurrentTrackPlaying()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                }
                break;
            case MENU_ID_DELETE:
                if (this.audioCache != null) {
                    this.audioCache.deleteCachedFile(this.getCurrentUri());
                } else {
                    Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE",
                                               null,
                                               this.getApplicationContext(),
                                               AudioCacheService.class);
                    intent.putExtra("teldedor.burundiradio.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }
                break;
            default:
                if (!super.onContextItemSelected(item)) {
                    itemSelected = false;
                }
        }

        return itemSelected;
    }

    /**
     * Sets up the layout, buttons, action bar and background, then restores the shown track. The
     * services are not bound here; that happens in onStart.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.podcast_episode_podcast10021);
        Analytics.init(this);

        final TextView statusText = (TextView) this.findViewById(R.id.status_text);
        if (statusText != null) {
            // The fixed status colour is applied through Color.parseColor, and the catch means a
            // failed parse leaves the layout's colour in place.
            try {
                // A colour Color.parseColor rejects leaves the layout's own colour.
                statusText.setTextColor(Color.parseColor("#4d4d4d"));
            } catch (IllegalArgumentException argEx) {
                // do nothing
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this.playClickListener);
            // Each view registered here opens onCreateContextMenu on a long press, as well as
            // acting on a plain click.
            this.registerForContextMenu(this.playButton);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this.pauseClickListener);
            this.registerForContextMenu(this.pauseButton);
        }

        if (this.buttonsView == null) {
            this.buttonsView = this.findViewById(R.id.buttons);
        }

        if (this.buttonsView != null) {
            this.registerForContextMenu(this.buttonsView);
        }

        if (this.titleIndex == -1) {
            this.titleIndex = ThemeHelper.getIndex(this, "teldedor.burundiradio.Podcast10021");
        }

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setup(actionBar, true, adFactory.createFor(this, "list"));
            if (this.titleIndex >= 0) {
                ThemeHelper.setTitle(actionBar, ThemeHelper.getAppName(this, this.titleIndex));
            } else {
                ThemeHelper.setTitle(actionBar, this.getString(R.string.app_name));
            }
        }

        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.podcast10021_background_image);
        }

        // A saved "Track" index is restored, and the track is shown only if a playlist is already
        // present.
        if (savedInstanceState != null) {
            this.currentTrack = savedInstanceState.getInt("Track");
            if ((this.playlist != null) && (this.currentTrack != -1)) {
                this.showTrack(this.currentTrack);
            }
        }

        // The intent's TRACK_INDEX is read only when no track has been restored; the playlist is
        // then fetched from Podcast10021_PlaylistManager before showTrack runs.
        if ((this.playlist != null) && (this.currentTrack == -1)) {
            final Intent intent = this.getIntent();
            if (intent != null) {
                int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                this.playlist = Podcast10021_PlaylistManager.getCurrentPlaylist();
                this.showTrack(trackIndex);
            }
        }

        ActivityHooks.onCreate(this);
        // The hardware volume keys then control the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Entries are added only when the cache is bound and a playlist exists; otherwise the menu
     * holds just its header. Items that are local files or not downloadable, and remote items
     * already cached, get play/pause/stop entries. A remote item without a local copy gets
     * download, cancel, stream, pause and stop entries as its state allows. Rewind and delete are
     * added to either kind when they apply.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if ((this.audioCache != null) && (this.playlist != null)) {
                AudioItem audioItem = this.playlist.getItem(this.currentTrack);
                boolean remote = false;
                if (audioItem != null) {
                    remote = audioItem.isDownloadable();
                }

                boolean cached = this.audioCache.hasLocalFile(this.getCurrentUri());
                if (!remote || cached) {
                    // For the track the service plays, the entry toggles: pause while playing,
                    // play otherwise. Any other track simply gets play.
                    if (this.isCurrentTrackPlaying()) {
                        if (this.audioService != null) {
                            if (this.audioService.isPlaying()) {
                                addMenuItem(menu,
                                            MENU_ID_PAUSE,
                                            R.string.audio_context_menu_pause);
                            } else {
                                addMenuItem(menu,
                                            MENU_ID_PLAY,
                                            R.string.audio_context_menu_play);
                            }
                        }
                    } else {
                        addMenuItem(menu,
                                    MENU_ID_PLAY,
                                    R.string.audio_context_menu_play);
                    }

                    if (this.isCurrentTrackPlaying()) {
                        if ((this.audioService != null)
                            && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu,
                                        MENU_ID_STOP,
                                        R.string.audio_context_menu_stop);
                        }
                    }
                } else {
                    // Both download entries need downloadEnabled and a state canDownload accepts.
                    if (downloadEnabled && this.canDownload(this.getCurrentUri())) {
                        addMenuItem(menu,
                                    MENU_ID_DOWNLOAD,
                                    R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu,
                                    MENU_ID_DOWNLOAD_ONLY,
                                    R.string.audio_context_menu_download);
                    }

                    if (this.isQueuedOrDownloading(this.getCurrentUri())) {
                        addMenuItem(menu,
                                    MENU_ID_CANCEL_DOWNLOAD,
                                    R.string.audio_context_menu_cancel_download);
                    }

                    boolean canStream = false;
                    final String uri = this.getCurrentUri();
                    if (this.audioCache != null) {
                        final CacheState cacheState = this.audioCache.getStatus(uri);
                        // Streaming is offered unless the cache says the item is already
                        // streaming, downloading, downloaded, playing or paused.
                        canStream = (cacheState != CacheState.STREAMING) && (cacheState != CacheState.DOWNLOADING)
                                    && (cacheState != CacheState.DOWNLOADED) && (cacheState != CacheState.PLAYING)
                                    && (cacheState != CacheState.PAUSED);
                    }

                    if (canStream) {
                        addMenuItem(menu,
                                    MENU_ID_PLAY_STREAM,
                                    R.string.audio_context_menu_stream);
                    }

                    if (this.isCurrentTrackPlaying()) {
                        if ((this.audioService != null) && this.audioService.isPlaying()) {
                            addMenuItem(menu,
                                        MENU_ID_PAUSE,
                                        R.string.audio_context_menu_pause);
                        }
                    }

                    if (this.isCurrentTrackPlaying()) {
                        if ((this.audioService != null)
                            && (this.audioService.isPlaying() || this.audioService.isPaused())) {
                            addMenuItem(menu,
                                        MENU_ID_STOP,
                                        R.string.audio_context_menu_stop);
                        }
                    }
                }

                // Rewind is offered only when the seek bar has moved past 0.
                if (this.seekBar != null) {
                    if (this.seekBar.getProgress() > 0) {
                        addMenuItem(menu,
                                    MENU_ID_REWIND,
                                    R.string.audio_context_menu_rewind);
                    }
                }

                // Delete appears whenever a local copy exists, for any item type.
                if (this.audioCache.hasLocalFile(this.getCurrentUri())) {
                    addMenuItem(menu,
                                MENU_ID_DELETE,
                                R.string.audio_context_menu_delete);
                }
            }
        }
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;
        switch (id) {
            // DIALOG_ABOUT is built by DialogFactory; every other id goes to the superclass.
            case DIALOG_ABOUT:
                dlg = DialogFactory.createDialog(this);
                break;
            default:
                dlg = super.onCreateDialog(id);
        }

        return dlg;
    }

    /**
     * Inflates the episode menu and keeps the go-to, download, cancel and delete items in fields.
     * Until this runs those fields are null, and updateDownloadMenu and updateMenuVisibility leave
     * the menu alone.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);

        this.goToTrackItem = menu.findItem(R.id.goto_current_track);
        this.downloadItem = menu.findItem(R.id.download);
        this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
        this.deleteItem = menu.findItem(R.id.delete);

        if (this.shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    String trackName = "";
                    String trackTitle = this.getTitle().toString();
                    String artistName = "";
                    boolean hasArtistName = false;
                    String albumName = "";
                    boolean hasAlbumName = false;
                    String trackDate = "";
                    boolean hasTrackDate = false;
                    if (this.playlist != null) {
                        trackTitle = "";
                        AudioItem audioItem = this.playlist.getItem(this.currentTrack);
                        if (audioItem != null) {
                            trackName = audioItem.getTitle();
                            trackTitle = trackName;
                            artistName = audioItem.getArtist();
                            hasArtistName = (artistName != null) && (artistName.length() > 0);
                            albumName = audioItem.getAlbum();
                            hasAlbumName = (albumName != null) && (albumName.length() > 0);
                            trackDate = audioItem.getDate();
                            hasTrackDate = (trackDate != null) && (trackDate.length() > 0);
                            // Details go in parentheses after the title. Example: artist "A",
                            // album "B" and a parseable date give "Title (A, B, date) uri". Album
                            // and date alone give "Title (B, date) uri", and no details give
                            // "Title uri". A date DateParser cannot read is left out.
                            if (hasArtistName || hasAlbumName || hasTrackDate) {
                                trackTitle = trackTitle + " (";
                                if (hasArtistName) {
                                    trackTitle = trackTitle + artistName;
                                    if (hasAlbumName) {
                                        trackTitle = trackTitle + ", " + albumName;
                                    }

                                    if (hasTrackDate) {
                                        Date date = DateParser.parse(trackDate);
                                        if (date != null) {
                                            trackTitle = trackTitle + ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                                                                      DateUtils.FORMAT_SHOW_DATE
                                                                                                      | DateUtils
                                                    .FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasAlbumName) {
                                    trackTitle = trackTitle + albumName;
                                    if (hasTrackDate) {
                                        Date date = DateParser.parse(trackDate);
                                        if (date != null) {
                                            trackTitle = trackTitle + ", " + DateUtils.formatDateTime(this, date.getTime(),
                                                                                                      DateUtils.FORMAT_SHOW_DATE
                                                                                                      | DateUtils
                                                    .FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasTrackDate) {
                                    Date date = DateParser.parse(trackDate);
                                    if (date != null) {
                                        trackTitle = trackTitle + DateUtils.formatDateTime(this, date.getTime(),
                                                                                           DateUtils.FORMAT_SHOW_DATE
                                                                                           | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }

                                trackTitle = trackTitle + ")";
                            }

                            trackTitle = trackTitle + " ";
                            trackTitle = trackTitle + audioItem.getUri();
                        }
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The composed text is placed into the listening_to string and sent as plain
                    // text through ShareActionProvider, which keeps its history in
                    // share_history.xml.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, trackTitle));
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // ThemeHelper adds its own entries after the episode menu is built; their clicks are
        // handled in onOptionsItemSelected's default branch.
        ThemeHelper.inflateMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clearing both the image and the background drawable means the view no longer holds the
     * loaded background image once the activity is destroyed.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A new intent keeps the old playlist if the manager returns none, and it changes the shown
     * track only when TRACK_INDEX is present.
     */
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            this.setIntent(intent);
            Playlist newPlaylist = Podcast10021_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                this.playlist = newPlaylist;
            }

            int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
            if (trackIndex != -1) {
                this.showTrack(trackIndex);
            }
        }
    }

    /**
     * Action-bar counterpart of onContextItemSelected: download here never autoplays (false on
     * both paths). go-to-track jumps to the playlist's current index or explains by toast why it
     * cannot.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemSelected = true;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.isCurrentTrackActive()) {
                    Intent intent = new Intent("teldedor.burundiradio.audio.action.STOP",
                                               null,
                                               this.getApplicationContext(),
                                               AudioService.class);
                    this.startService(intent);
                }
                break;
            case R.id.preferences:
                this.startActivity(new Intent(this, PodcastPreferences.class));
                break;
            case R.id.download:
                if (this.audioCache != null) {
                    this.audioCache.download(this.getCurrentUri(), false, false);
                } else {
                    Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD",
                                               null,
                                               this.getApplicationContext(),
                                               AudioCacheService.class);
                    intent.putExtra("teldedor.burundiradio.extra.FROM_URI", this.getCurrentUri());
                    intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
                    this.startService(intent);
                }
                break;
            case R.id.cancel_download:
                if (this.audioCache != null) {
                    this.audioCache.cancelDownload(this.getCurrentUri());
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    int currentTrack = this.playlist.getCurrentIndex();
                    if (currentTrack != -1) {
                        this.showTrack(currentTrack);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.rewind:
                // Same rewind rule as the context menu: the service seeks to 0, the playlist's
                // current item's stored position is reset, and the bar is zeroed only for this
                // screen's own track.
                if (this.isCurrentTrackActive()) {
                    this.audioService.seekTo(0);
                    if ((this.audioCache != null) && (this.playlist != null)) {
                        AudioItem audioItem = this.playlist.getCurrentItem();
                        if (audioItem != null) {
                            this.audioCache.setSize(audioItem.getUri(), 0);
                        }
                    }

                    if ((this.getSeekBar() != null) && this.isCurrentTrackPlaying()) {
                        this.seekBar.setProgress(0);
                        this.setCurrentTimeText("0:00");
                    }
                }
                break;
            case R.id.delete:
                if (this.audioCache != null) {
                    this.audioCache.deleteCachedFile(this.getCurrentUri());
                } else {
                    Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE",
                                               null,
                                               this.getApplicationContext(),
                                               AudioCacheService.class);
                    intent.putExtra("teldedor.burundiradio.extra.FROM_URI", this.getCurrentUri());
                    this.startService(intent);
                }
                break;
            default:
                // ThemeHelper gets the first chance at any other id; the superclass is asked only
                // if ThemeHelper declines.
                if (ThemeHelper.handleItem(this, item)) {
                    // already handled by ThemeHelper
                } else if (!super.onOptionsItemSelected(item)) {
                    itemSelected = false;
                }
        }

        return itemSelected;
    }

    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ABOUT) {
            DialogFactory.prepareDialog(dialog);
        }
    }

    /**
     * Runs before the menu is shown and sets visibility outright. go-to-track needs a bound
     * service on this playlist and a current index that is neither -1 nor the shown track. The
     * transfer items additionally need downloadEnabled, so all three are hidden while it is false.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.goToTrackItem != null) {
            boolean visible = false;

            if ((this.playlist != null) && (this.audioService != null)) {
                boolean currentTrackActive = this.playlist.hasId(this.audioService.getPlaylistId());
                int currentIndex = this.playlist.getCurrentIndex();
                visible = currentTrackActive && (currentIndex != -1) && (currentIndex != this.currentTrack);
            }

            this.goToTrackItem.setVisible(visible);
        }

        if (downloadEnabled && (this.audioCache != null) && (this.playlist != null)) {
            final String uri = this.getCurrentUri();
            AudioItem audioItem = this.playlist.getItem(this.currentTrack);
            boolean remote = false;
            if (audioItem != null) {
                remote = audioItem.isDownloadable();
            }

            boolean cached = this.audioCache.hasLocalFile(uri);
            // Download and cancel apply only to a remote item without a local copy; delete needs a
            // remote item that has one.
            boolean showTransferMenu = remote && !cached;
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(showTransferMenu && this.canDownload(uri));
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(showTransferMenu && this.isQueuedOrDownloading(uri));
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(remote && this.audioCache.hasLocalFile(this.getCurrentUri()));
            }
        } else {
            if (this.downloadItem != null) {
                this.downloadItem.setVisible(false);
            }
            if (this.cancelDownloadItem != null) {
                this.cancelDownloadItem.setVisible(false);
            }
            if (this.deleteItem != null) {
                this.deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        ActivityHooks.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The shown index is saved under "Track", the key onCreate reads back.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("Track", this.currentTrack);
    }

    /**
     * Order matters: the playlist and shown track are restored first, then the player preference,
     * then both services are bound and the receivers registered. setupSeekBar runs last; it only
     * finds the view until a service is bound.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        if (this.playlist == null) {
            this.playlist = Podcast10021_PlaylistManager.getCurrentPlaylist();
        }

        if (this.playlist != null) {
            if (this.currentTrack != -1) {
                this.showTrack(this.currentTrack);
            } else {
                Intent intent = this.getIntent();
                if (intent != null) {
                    int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
                    if (trackIndex != -1) {
                        this.showTrack(trackIndex);
                    }
                }
            }
        }

        this.playSource = PodcastPreferences.getPlayerType(this);
        // The binding flag is set before bindService so a second onStart before the connection
        // arrives cannot bind again.
        if (!this.serviceConnected && !this.serviceBinding) {
            this.serviceBinding = true;
            Intent intent = new Intent("teldedor.burundiradio.audio.action.START",
                                       null,
                                       this.getApplicationContext(),
                                       AudioService.class);
            // The START intent carries player type 2, the same type every PLAY intent from this
            // screen uses.
            intent.putExtra("teldedor.burundiradio.extra.PLAYER_TYPE", 2);
            this.bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (!this.cacheConnected && !this.cacheBinding) {
            this.cacheBinding = true;
            Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.START",
                                       null,
                                       this.getApplicationContext(),
                                       AudioCacheService.class);
            this.bindService(intent, this.cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioServiceReceiver == null) {
            // NOW_PLAYING_TEXT_CHANGED is registered even though the receiver ignores it.
            IntentFilter intentFilter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
            intentFilter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
            intentFilter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
            intentFilter.addAction("teldedor.burundiradio.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Podcast10021_Episode$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }

        if (this.fileDownloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("teldedor.burundiradio.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("teldedor.burundiradio.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("teldedor.burundiradio.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("teldedor.burundiradio.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.fileDownloaderReceiver = new Podcast10021_Episode$FileDownloaderReceiver(this);
            if (this.fileDownloaderReceiver != null) {
                registerReceiver(this.fileDownloaderReceiver, intentFilter);
            }
        }

        // The filter decides which AudioCache broadcasts reach the cache receiver at all, whatever
        // branches that receiver has.
        if (this.cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.DELETED");
            intentFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.CANCELLED");
            intentFilter.addAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new Podcast10021_Episode$AudioCacheServiceReceiver(this);
            if (this.cacheReceiver != null) {
                registerReceiver(this.cacheReceiver, intentFilter);
            }
        }

        // With a service already bound this restores the seek bar right away; on a fresh start
        // audioService is still null and the call only finds the view.
        this.setupSeekBar();
        Analytics.trackScreen(this, "Podcast Episode");
    }

    /**
     * The cache is saved under "Podcast10021_cache.dat", the name the cache receiver's LOADED
     * branch matches. If the cache is unbound, the save is sent to AudioCacheService as an intent
     * instead. Unbinding and clearing the flags lets the next onStart bind afresh, and the
     * receivers are unregistered and nulled so onStart registers new ones.
     */
    protected void onStop() {
        super.onStop();
        if (this.audioCache != null) {
            this.audioCache.saveCache("Podcast10021_cache.dat");
        } else {
            Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.SAVE_CACHE",
                                       null,
                                       this.getApplicationContext(),
                                       AudioCacheService.class);
            intent.putExtra("teldedor.burundiradio.extra.FILENAME", "Podcast10021_cache.dat");
            this.startService(intent);
        }

        if (this.serviceConnected || this.serviceBinding) {
            this.unbindService(this.playbackConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
            this.audioService = null;
        }

        if (this.cacheConnected || this.cacheBinding) {
            this.unbindService(this.cacheConnection);
            this.cacheConnected = false;
            this.cacheBinding = false;
            this.audioCache = null;
        }

        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.fileDownloaderReceiver != null) {
            this.unregisterReceiver(this.fileDownloaderReceiver);
            this.fileDownloaderReceiver = null;
        }

        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // The cached views are dropped so getSeekBar and setStatusText look them up again after a
        // restart.
        this.statusText = null;
        this.seekBar = null;
        ActivityHooks.onStop(this);
        Analytics.endSession(this);
    }

    /**
     * Context-menu ids passed to addMenuItem and matched in onContextItemSelected; each must stay
     * distinct from the others.
     */
    private static final int MENU_ID_PLAY = 15;
    private static final int MENU_ID_PLAY_STREAM = 14;
    private static final int MENU_ID_PAUSE = 16;
    private static final int MENU_ID_STOP = 17;
    private static final int MENU_ID_DOWNLOAD = 11;
    private static final int MENU_ID_DOWNLOAD_ONLY = 12;
    private static final int MENU_ID_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ID_REWIND = 18;
    private static final int MENU_ID_DELETE = 19;
    /**
     * Dialog id that onCreateDialog and onPrepareDialog both recognise.
     */
    private static final int DIALOG_ABOUT = 0;
}
