/*
 * Shows one episode of the current playlist and controls its playback and local caching. onStart
 * binds AudioService and AudioCacheService and onStop unbinds them; the connection objects fill
 * audioService and cacheService. Many actions fall back to sending an Intent to a service, or do
 * nothing, while these fields are still null. Three broadcast receivers registered in onStart call
 * back into the package-private fields and methods here, such as loadTrack, setStatus,
 * updateMenuItems and updateSeekBar. currentTrack indexes playlist, and getCurrentUri derives from
 * it the URI that every cache call and receiver filter matches on.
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

public class Podcast10015_Episode extends SherlockActivity {
	/**
	 * Shared with the receivers; filled from Podcast10015_PlaylistManager in onStart or
	 * onNewIntent.
	 */
	Playlist playlist;
	
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	private TextView statusText;
	/**
	 * Package-private so the downloader and cache receivers can look it up, fill it and hide it.
	 */
	ProgressBar downloadProgress;

	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private Podcast10015_Episode$AudioServiceReceiver audioReceiver;
	private Podcast10015_Episode$FileDownloaderReceiver downloadReceiver;
	private Podcast10015_Episode$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Index into playlist of the episode shown; -1 means none, which makes getCurrentUri return an
	 * empty string. It is saved under "Track" in onSaveInstanceState.
	 */
	int currentTrack = -1;
	/**
	 * Nothing in this class sets it to true, so onCreateOptionsMenu removes the share item.
	 */
	private boolean hasShareMenu = false;

	private MenuItem gotoCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	
	/**
	 * Created on the thread that builds the activity, so the delayed status reset posted by the
	 * cache receiver runs on that thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Nothing in this class sets it to true, so onPrepareOptionsMenu takes its hiding branch and
	 * the context menu offers no download entries.
	 */
	private static boolean downloadEnabled = false;

	private static AdFactory adFactory = new AdFactory();
	
	private Podcast10015_Episode$PlayClickListener playListener = new Podcast10015_Episode$PlayClickListener(this);

	private Podcast10015_Episode$PauseClickListener pauseListener = new Podcast10015_Episode$PauseClickListener(this);

	/**
	 * serviceBinding is set when bindService is called, so onStart and startAudioService do not
	 * bind a second time; onStop unbinds if either flag is set and clears both.
	 */
	boolean serviceBound;
	private boolean serviceBinding;
	AudioService audioService;
	/**
	 * Same pair of flags as for the audio service, but for the cache service connection.
	 */
	boolean cacheBound;
	private boolean cacheBinding;
	boolean cacheConnected;
	AudioCacheService cacheService;
	/**
	 * Mode used by the plain Play context entry (id 15); it is re-read from PodcastPreferences in
	 * every onStart.
	 */
	PlayerType streamMode = PlayerType.STREAM;

	private ServiceConnection audioConnection = new Podcast10015_Episode$AudioServiceConnection(
			this);
	
	private ServiceConnection cacheConnection = new Podcast10015_Episode$CacheServiceConnection(
			this);

	/**
	 * Started when playback pauses and stopped in the playing, stopped and preparing states.
	 */
	private ProgressTicker progressTicker = new ProgressTicker(
			new Podcast10015_Episode$BlinkTask(this));
	
	Runnable progressRunnable = new Podcast10015_Episode$ProgressRunnable(this);


	/**
	 * Caches the lookup; onStop nulls seekBar, so the next call finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		return seekBar;
	}

	/**
	 * Prefers the cache's own status for uri and falls back to preferred only when that status is
	 * NONE or no cache service is bound. For example, a DOWNLOADED item that starts playing keeps
	 * showing DOWNLOADED, while an uncached one shows PLAYING.
	 */
	final CacheState resolveState(String uri, CacheState preferred) {
		CacheState status =
			cacheService != null
				? cacheService.getStatus(uri)
				: CacheState.NONE;
		if (status == CacheState.NONE) {
			status = preferred;
		}
		return status;
	}
	
	/**
	 * Makes trackIndex the shown episode and fills every view from its AudioItem, then syncs
	 * status, saved position, duration, menus and buttons with the services. Nothing changes when
	 * there is no playlist or no item at that index, and currentTrack keeps its old value.
	 */
	void loadTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				currentTrack = trackIndex;

				String titleText = item.getTitle();
				String descriptionText = item.getDescription();
				String dateText = "";
				// A parsable date is shown relative to now at minute resolution with abbreviated
				// units; an unparsable one is shown as the raw string.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date pubDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if (pubDate != null) {
						CharSequence relativeText = DateUtils
								.getRelativeTimeSpanString(pubDate.getTime(),
										now.getTime(), DateUtils.MINUTE_IN_MILLIS,
										DateUtils.FORMAT_ABBREV_RELATIVE
												| DateUtils.FORMAT_ABBREV_MONTH);
						dateText = relativeText.toString();
					} else {
						dateText = item.getDate();
					}
				}

				TextView titleTextView = (TextView) findViewById(R.id.title_text);
				if (titleTextView != null)
					titleTextView.setText(titleText);
				TextView trackTextView = (TextView) findViewById(R.id.track_text);
				if (currentTrack != -1 && playlist != null) {
					// The label is 1-based: index 0 of a 12-item playlist fills x_of_y with 1 and
					// 12.
					String trackLabel = getString(R.string.x_of_y,
							currentTrack + 1, playlist.size());
					if (trackTextView != null) {
						trackTextView.setText(trackLabel);
						trackTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackTextView != null)
						trackTextView.setVisibility(View.GONE);
				}
				TextView dateTextView = (TextView) findViewById(R.id.date_text);

				if (dateText != null && dateText.length() > 0) {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateTextView != null)
						dateTextView.setVisibility(View.GONE);
				}

				TextView descriptionTextView = (TextView) findViewById(R.id.description_text);
				if (descriptionTextView != null) {
					if (descriptionText != null)
						descriptionTextView.setText(descriptionText);
					else
						descriptionTextView
								.setText(getString(R.string.no_description));
				}

				TextView artistHeadingTextView = (TextView) findViewById(R.id.artist_heading);
				View artistLineView = findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) findViewById(R.id.artist_text);
				String artistText = "";
				if (artistText.length() > 0) {
					if (artistHeadingTextView != null)
						artistHeadingTextView.setVisibility(View.VISIBLE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.VISIBLE);
					if (artistTextView != null) {
						artistTextView.setText(artistText);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingTextView != null)
						artistHeadingTextView.setVisibility(View.GONE);
					if (artistLineView != null)
						artistLineView.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}
				
				// Status and saved position come from the cache service, so both are filled only
				// when it is bound.
				refreshStatus(item.getUri());
				updateProgressFor(item.getUri());
				if (item.getDuration() > 0) {
					setTotalTime(TimeFormat.formatDuration(item.getDuration()));

					if (getSeekBar() != null) {
						// The item duration times 1000 becomes the bar's maximum, so 95 gives
						// 95000; an item without a positive duration keeps the previous maximum.
						seekBar.setMax(item.getDuration() * 1000);
					}
				}
				
				updateMenuVisibility();
				updateMenuItems();
				
				// When bound, the same per-state handling as the STATE_CHANGED branch of
				// AudioServiceReceiver is applied to the service's current state, so the screen
				// matches playback without waiting for a broadcast.
				if (audioService != null) {
					updateButtons(audioService.isPlaying());
					PlaybackState playbackState = audioService.getState();
					if (playbackState == PlaybackState.Playing) {
						updateSeekBar();
						stopTicker();
						setStatus(resolveState(getCurrentUri(), CacheState.PLAYING));
					} else if (playbackState == PlaybackState.Paused) {
						startTicker();
						setStatus(CacheState.PAUSED);
					} else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						stopTicker();
						setStatus(resolveState(getCurrentUri(), CacheState.STOPPED));
					} else if (playbackState == PlaybackState.Preparing) {
						stopTicker();
						if (playlist != null) {
							AudioItem requestedItem = playlist
									.getItem(currentTrack);
							if (requestedItem != null) {
								if (requestedItem.isDownloadable()
										&& (cacheService == null || !cacheService
												.hasLocalFile(requestedItem.getUri()))) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				Analytics.trackEvent(
						"Podcast (" + ThemeHelper.getAppName(this, themeId)
								+ ")", "Show Track", titleText);
			}
		}
	}
	
	/**
	 * When already bound, only the seek bar is synced, because the connection already exists.
	 */
	void startAudioService(Intent intent) {
		startService(intent);
		if (!serviceBound) {
			serviceBinding = true;
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}
	
	/**
	 * Skips ids already present, so repeated building of the same menu adds no duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleResource) {
		if (menu.findItem(id) == null)
			menu.add(ContextMenu.NONE, id, ContextMenu.NONE, titleResource);
	}
	
	void setStatus(CacheState status) {
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		
		if (statusText != null) {
			// STOPPED and READY leave the status line empty; every other state shows its label.
			if (status == CacheState.STOPPED || status == CacheState.READY)
				statusText.setText("");
			else
				statusText.setText(status.getLabel(this));
		}
	}
	
	/**
	 * Picks how to play the current track. Local and live items play directly. Downloadable items
	 * play the cached file if one exists, stream when playerType is STREAM, and otherwise queue a
	 * download through the cache service. Unplayable items and an invalid currentTrack do nothing.
	 */
	void startPlayback(PlayerType playerType) {
    	if (playlist != null && playlist.isValidIndex(currentTrack)) {
    		// Configured only when already bound; before the first bind, the PLAY intent alone
    		// carries the track index and player type.
    		if (audioService != null) {
    			audioService.setPlaylist(playlist);
    			audioService.setPlayerType(2);
    			audioService.setContinuous(true);
    		}
    		
			AudioItem requestedItem = playlist.getItem(currentTrack);
			if (requestedItem != null) {
				if (requestedItem.isLocalFile() || requestedItem.isLive()) {
					Intent intent = new Intent(
							"teldedor.burundiradio.audio.action.PLAY", null,
							getApplicationContext(),
							AudioService.class);
					intent.putExtra(
							"teldedor.burundiradio.extra.TRACK_INDEX",
							currentTrack);
					intent.putExtra(
							"teldedor.burundiradio.extra.PLAYER_TYPE",
							2);
					
					// The seek bar's position is both the SEEK_TO start point and the position
					// stored in the cache, so playback begins where the bar stands.
					int seekPosition = getSeekPosition();
					intent.putExtra(
							"teldedor.burundiradio.extra.SEEK_TO",
							seekPosition);
					if (cacheService != null) {
						cacheService
								.setSize(
										requestedItem.getUri(),
										seekPosition);
					}
					setStatus(CacheState.PLAYING);
					
					startAudioService(intent);
				} else if (requestedItem.isUnplayable()) {
					// Nothing to do
				} else if (requestedItem.isDownloadable()) {
					if (cacheService != null) {
						if (cacheService.hasLocalFile(requestedItem.getUri())) {
							// Play the cached file
							Intent intent = new Intent(
									"teldedor.burundiradio.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							intent.putExtra(
									"teldedor.burundiradio.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"teldedor.burundiradio.extra.PLAYER_TYPE",
									2);
							int seekPosition = getSeekPosition();
							intent.putExtra(
									"teldedor.burundiradio.extra.SEEK_TO",
									seekPosition);
							cacheService
									.setSize(
											requestedItem.getUri(),
											seekPosition);
							// STREAMING is shown only when the service is already on this URI and
							// streaming it; otherwise PLAYING.
							if (audioService == null
									|| !isCurrentUri(audioService
											.getCurrentItem()
											.getUri())
									|| !audioService
											.isStreaming())
								setStatus(CacheState.PLAYING);
							else
								setStatus(CacheState.STREAMING);
							
							startAudioService(intent);
						} else if (playerType == PlayerType.STREAM) {
							// Stream it
							Intent intent = new Intent(
									"teldedor.burundiradio.audio.action.PLAY", null,
									getApplicationContext(),
									AudioService.class);
							intent.putExtra(
									"teldedor.burundiradio.extra.TRACK_INDEX",
									currentTrack);
							intent.putExtra(
									"teldedor.burundiradio.extra.PLAYER_TYPE",
									2);
							
							int seekPosition = getSeekPosition();
							intent.putExtra(
									"teldedor.burundiradio.extra.SEEK_TO",
									seekPosition);
							cacheService
									.setSize(
											requestedItem.getUri(),
											seekPosition);
							// PLAYING is shown only when the service is already playing a local
							// file for this URI; otherwise STREAMING.
							if (audioService == null
									|| !isCurrentUri(audioService
											.getCurrentItem()
											.getUri())
									|| !audioService
											.isPlayingLocalFile())
								setStatus(CacheState.STREAMING);
							else
								setStatus(CacheState.PLAYING);
							
							startAudioService(intent);
						} else { // Not there and playerType is not stream
							// Download it (if we haven't already)
							if (canDownload(requestedItem.getUri())) {
							    // This branch is reached only after canDownload has rejected
							    // queued, downloading, downloaded and playing items, so a second
							    // tap does not start a second download.
							    String uri = requestedItem.getUri();
							    if (uri != null && uri.length() > 0) {
									if (NetworkStatus.isExternalStorageAvailable()) {
	                                    cacheService
	                                            .setSize(
	                                                    requestedItem.getUri(),
	                                                    getSeekPosition());
							            // A false result from download is reported to the user
							            // with a toast.
							            if (!cacheService.download(uri, false, true)) {
							                Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
							            }
									} else {
									    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
							    }
							}
						}
					} else { // cacheService == null
					    Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
					}
				}
			}
    	}
	}
	
	/**
	 * Shows exactly one of play and pause, and points the whole buttons area at the matching
	 * action; while playing, for example, a tap on the area pauses.
	 */
	void updateButtons(boolean playing) {
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		
		if (buttonsView != null) {
			buttonsView.setOnClickListener(playing ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(!playing ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * False while no cache service is bound and for QUEUED, DOWNLOADING, DOWNLOADED or PLAYING
	 * items; any other status, NONE included, allows a download.
	 */
	private boolean canDownload(String uri) {
	    boolean result = false;
        if (cacheService != null) {
            CacheState status = cacheService.getStatus(uri);
            if (status != CacheState.QUEUED
                    && status != CacheState.DOWNLOADING
                    && status != CacheState.DOWNLOADED
                    && status != CacheState.PLAYING) {
                result = true;
            }
        }
        return result;
	}
	
	/**
	 * True when the bound audio service is working on this screen's playlist, whichever track it
	 * is on.
	 */
	private boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.hasId(audioService.getPlaylistId());
	}
	
	/**
	 * Used to offer cancel for downloads that are either waiting or running.
	 */
	private boolean isQueuedOrDownloading(String uri) {
	    boolean result = false;
        if (cacheService != null) {
            CacheState status = cacheService.getStatus(uri);
            if (status == CacheState.QUEUED
                    || status == CacheState.DOWNLOADING) {
                result = true;
            }
        }
        return result;
	}
	
	/**
	 * Stricter than isPlayingThisPlaylist: the service must also be on the track shown here.
	 */
	private boolean isCurrentTrackActive() {
        return 
            audioService != null
            && playlist != null
            && playlist.hasId(audioService.getPlaylistId())
            && audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * Null and empty URIs never match, so broadcasts with missing extras are ignored even when no
	 * track is loaded.
	 */
	final boolean isCurrentUri(String uri) {
	    return
	            uri != null
	            && uri.length() > 0
                && uri.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is on this playlist and on the shown track. The cache status is
	 * written as PAUSED first, and then the PAUSE command is sent.
	 */
	final void pausePlayback() {
        if (audioService != null
                && playlist != null) {
            boolean currentPlaylistPlaying = playlist.hasId(audioService.getPlaylistId());
            if (currentPlaylistPlaying
                    && audioService.getTrackIndex() == currentTrack) {
                if (cacheService != null) {
                    cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
                }
                Intent intent = new Intent("teldedor.burundiradio.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
        }
	}

	/**
	 * Finds the status view lazily, like setStatus, because onStop nulls the field.
	 */
	final void setStatusText(String text) {
	    if (statusText == null)
	        statusText = (TextView) findViewById(R.id.status_text);
	    if (statusText != null) {
	        statusText.setText(text);
	    }
	}
	
    /**
     * Falls back to 0, the start of the track, when the seek bar view is missing.
     */
    private int getSeekPosition() {
        return getSeekBar() != null ? seekBar.getProgress() : 0;
    }
	
	/**
	 * Does nothing while the cache service is unbound, so the previous status text stays.
	 */
	final void refreshStatus(String uri) {
		if (cacheService != null) {
			setStatus(cacheService.getStatus(uri));
		}
	}
	
	/**
	 * Returns an empty string when there is no playlist or no item at currentTrack, and
	 * isCurrentUri never matches an empty string.
	 */
	final String getCurrentUri() {
		return 
			playlist != null && playlist.getItem(currentTrack) != null
				? playlist.getItem(currentTrack).getUri()
				: "";
	}

	/**
	 * Restores the position the cache stores for uri into the bar and time label; a stored value
	 * of 0 or less leaves both unchanged.
	 */
	final void updateProgressFor(String uri) {
		if (cacheService != null) {
			int position = cacheService.getSize(uri);
			if (position > 0 && getSeekBar() != null) {
				seekBar.setProgress(position);
				setCurrentTime(TimeFormat.format(position));
			}
		}
	}

	/**
	 * Go-to-current is shown when the service is on this playlist but its current index differs
	 * from the shown track. The menu is invalidated only when the visibility actually flips.
	 */
	final void updateMenuVisibility() {
		if (gotoCurrentItem != null) {
			boolean previousState = gotoCurrentItem.isVisible();
			boolean newState =
				audioService != null
				&& currentTrack != -1
				&& isPlayingThisPlaylist()
				&& (playlist == null || playlist.getCurrentIndex() != currentTrack);
			if (previousState != newState) {
				gotoCurrentItem.setVisible(newState);
				invalidateOptionsMenu();
			}
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null) {
			totalTimeText.setText(totalTime);
		}
	}
	
	/**
	 * Recomputes the visibility of the download, cancel and delete items from the shown track's
	 * cache status. It invalidates the menu once, and only if some item changed; with no cache
	 * service or playlist, all three are hidden.
	 */
	final void updateMenuItems() {
	    boolean menuInvalidated = false;
	    if (cacheService != null && playlist != null) {
	        String currentUri = getCurrentUri();
	        AudioItem currentItem = playlist.getItem(currentTrack);
	        // downloadable needs a downloadable item with no local copy, and each of the three
	        // visibilities below is combined with it.
	        boolean downloadable =
	                currentItem != null
	                && currentItem.isDownloadable()
	                && !cacheService.hasLocalFile(currentUri);
	        if (downloadItem != null) {
	            boolean visible = downloadable && canDownload(currentUri);
	            if (downloadItem.isVisible() != visible) {
	                downloadItem.setVisible(visible);
	                menuInvalidated = true;
	            }
	        }
	        if (cancelDownloadItem != null) {
	            // Here cancel shows only for DOWNLOADING, while onPrepareOptionsMenu also shows it
	            // for QUEUED.
	            boolean visible = downloadable
	                    && cacheService != null
	                    && cacheService.getStatus(currentUri) == CacheState.DOWNLOADING;
	            if (cancelDownloadItem.isVisible() != visible) {
	                cancelDownloadItem.setVisible(visible);
	                menuInvalidated = true;
	            }
	        }
	        if (deleteItem != null) {
	            boolean visible = downloadable && cacheService.hasLocalFile(getCurrentUri());
	            if (deleteItem.isVisible() != visible) {
	                deleteItem.setVisible(visible);
	                menuInvalidated = true;
	            }
	        }
	    } else {
	        if (downloadItem != null) {
	            if (downloadItem.isVisible()) {
	                downloadItem.setVisible(false);
	                menuInvalidated = true;
	            }
	        }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    menuInvalidated = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    menuInvalidated = true;
                }
            }
	    }
	    if (menuInvalidated)
	        invalidateOptionsMenu();
	}
	
	final void setCurrentTime(String currentTime) {
	    if (currentTimeText == null)
	        currentTimeText = (TextView) findViewById(R.id.time_current);
	    if (currentTimeText != null) {
	        currentTimeText.setText(currentTime);
	    }
	}

	/**
	 * Moves the bar and the time label back to the start.
	 */
	final void resetProgress() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
			seekBar.setProgress(0);

		setCurrentTime("0:00");
	}

	/**
	 * Always looks the seek bar up again. It fills the bar from the live service when that service
	 * is active on the shown track, and otherwise from the position saved in the cache. While
	 * playing, it posts progressRunnable after 1000 ms so the updates continue. Nothing happens
	 * while the audio service is unbound.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService != null) {
				boolean isCurrentTrack =
					playlist != null
						&& playlist.hasId(audioService.getPlaylistId())
						&& audioService.getTrackIndex() == currentTrack;
				if (audioService.isActive()
						&& isCurrentTrack) {
					// In this branch the bar's scale comes from the service's getDuration, not
					// from the item duration times 1000 that loadTrack sets.
					seekBar.setMax(audioService.getDuration());

					int progressPosition = audioService.getPosition();

					if (progressPosition > 0) {
						seekBar.setProgress(progressPosition);
						setCurrentTime(TimeFormat
								.format(progressPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();

					if (totalTime > 0)
						setTotalTime(TimeFormat
								.format(totalTime));
					else
						setTotalTime("0:00");
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					// Show the position remembered by the cache
					AudioItem audioItem = null;
					if (playlist != null) {
						audioItem = playlist.getItem(currentTrack);
					}
					if (cacheService != null
							&& audioItem != null) {
						int savedPosition = cacheService
								.getSize(audioItem
										.getUri());
						if (savedPosition > 0) {
							seekBar.setProgress(savedPosition);
							setCurrentTime(TimeFormat
									.format(savedPosition));
						} else {
							seekBar.setProgress(0);
							setCurrentTime("0:00");
						}
					} else {
						seekBar.setProgress(0);
					}
				}
				
				// The seek listener is attached again on every call.
				seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
				
				updateButtons(
					audioService.isPlaying()
					&& isCurrentTrack);
			}
		}
	}

	final void startTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * When the time label has not been looked up yet, the ticker is not stopped either; otherwise
	 * the label is made visible again after stopping.
	 */
	final void stopTicker() {
		if (progressTicker != null && currentTimeText != null) {
			progressTicker.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = true;

        // Ids 11 to 19 are the entries onCreateContextMenu adds through addMenuItem, each tied
        // there to the label that names its action.
        switch (item.getItemId()) {
    	case 11:
    		// With no bound cache service, a DOWNLOAD intent with AUTOPLAY true is sent instead,
    		// and the cache receiver honours that flag when the download finishes.
    		if (cacheService != null) {
    			cacheService.download(getCurrentUri(), false, true);
    		} else {
    			Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    			intent.putExtra("teldedor.burundiradio.extra.FROM_URI", getCurrentUri());
    			intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", true);
    			startService(intent);
    		}
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast10015");
    		break;
    		
    	case 12:
    		if (cacheService != null) {
    			cacheService.download(getCurrentUri(), false, false);
    		} else {
    			Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
    			intent.putExtra("teldedor.burundiradio.extra.FROM_URI", getCurrentUri());
    			intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
    			startService(intent);
    		}
    		break;
    		
    	case 13:
    		if (cacheService != null) {
    			// Cancel needs a bound cache service; unlike download and delete, it has no intent
    			// fallback.
    			cacheService.cancelDownload(getCurrentUri());
    		}
    		break;
    		
    	case 14:
    		startPlayback(PlayerType.STREAM);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast10015");
    		break;

    	case 15:
    		// Plain Play uses the mode read from preferences in onStart, while entry 14 always
    		// streams.
    		startPlayback(streamMode);
			Analytics.trackEvent("Podcast Episode", "Play", "Podcast10015");
    		break;

    	case 16:
    		// Pause is sent only when the service is on the shown track, and pausePlayback checks
    		// this again.
    		if (isCurrentTrackActive()) {
    			pausePlayback();
    		}
    		break;

    	case 17:
	        if (isPlayingThisPlaylist()) {
                Intent intent = new Intent("teldedor.burundiradio.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
    		}
    		break;
    		
    	case 18:
    		if (isPlayingThisPlaylist()) {
    			// Rewind resets the service, the stored position of the playlist's current item,
    			// and the bar, but the bar only when the shown track is the active one.
    			audioService.seekTo(0);
    			if (cacheService != null && playlist != null) {
    			    AudioItem playlistItem = playlist.getCurrentItem();
    			    if (playlistItem != null) {
                        cacheService.setSize(playlistItem.getUri(), 0);
    			    }
    			}
    			if (getSeekBar() != null
    					&& isCurrentTrackActive()) {
    				seekBar.setProgress(0);
    				setCurrentTime("0:00");
    			}
    		}
    		break;
    		
    	case 19:
    		if (cacheService != null) {
    			cacheService.deleteCachedFile(getCurrentUri());
    		} else {
    			Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
    			intent.putExtra("teldedor.burundiradio.extra.FROM_URI", getCurrentUri());
    			startService(intent);
    		}
    		break;
    		
    	default:
          retVal = super.onContextItemSelected(item);
		  break;
        }
  
      return retVal;
	}

	int themeId = -1;

	/**
	 * Wires views and listeners, sets up the action bar and background, and restores currentTrack
	 * from saved state. Binding and receiver registration wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.podcast_episode_podcast10015);

		Analytics.init(this);

		final TextView textView = (TextView) findViewById(R.id.status_text);
		if (textView != null) {
		    try {
                textView.setTextColor(Color.parseColor("#4d4d4d"));
            } catch (IllegalArgumentException e) {
                // Keep the default colour
            }
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
            // A long press on play, pause or the buttons area opens the menu built in
            // onCreateContextMenu.
            registerForContextMenu(playButton);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
            registerForContextMenu(pauseButton);
		}
		
		if (buttonsView == null)
			buttonsView = findViewById(R.id.buttons);
		if (buttonsView != null) {
		    registerForContextMenu(buttonsView);
		}

		// The theme index is resolved once per instance; a negative index puts app_name in the
		// title instead.
		if (themeId == -1)
			themeId =
				ThemeHelper.getIndex(this, "teldedor.burundiradio.Podcast10015");

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {
			ThemeHelper.setup(
				actionBar,
				true,
				adFactory.createFor(this, "list"));
			if (themeId >= 0)
				ThemeHelper.setTitle(actionBar, ThemeHelper.getAppName(this, themeId));
			else
				ThemeHelper.setTitle(actionBar, getString(R.string.app_name));
		}

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(
					backgroundImage,
					getResources(),
					R.drawable.podcast10015_background_image);
		}

		// Only the index is restored here, and onStart loads the track once the playlist is
		// available.
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1)
				loadTrack(currentTrack);
		}

		if (playlist != null
				&& currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
	            // The intent's track index is applied to the manager's current playlist.
	            playlist = Podcast10015_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}
		
		ActivityHooks.onCreate(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Only the header is shown until both a cache service and a playlist are present. Downloadable
	 * items without a local copy get download, cancel, stream, pause and stop entries as their
	 * state allows. Other items get play, pause and stop instead. Rewind and delete are added
	 * after either branch.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (menu == null) {
			return;
		}
		
		menu.setHeaderTitle(R.string.audio_context_menu_title);
		if (cacheService == null || playlist == null) {
			return;
		}

		AudioItem requestedItem = playlist.getItem(currentTrack);
        if (requestedItem != null
                && requestedItem.isDownloadable()
                && !cacheService.hasLocalFile(getCurrentUri())) {
            if (downloadEnabled
                    && canDownload(getCurrentUri())) {
                // Download and play
                addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);

                // Download option
                addMenuItem(menu, 12, R.string.audio_context_menu_download);
            }
            if (isQueuedOrDownloading(getCurrentUri())) {
                addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
            }

            // Stream option
            boolean streamEnabled;
            String streamUri = getCurrentUri();
            if (cacheService != null) {
                CacheState streamStatus = cacheService.getStatus(streamUri);
                // Streaming is offered unless the cache status is streaming, downloading,
                // downloaded, playing or paused; a QUEUED item, for example, can still be
                // streamed.
                streamEnabled = streamStatus != CacheState.STREAMING
                        && streamStatus != CacheState.DOWNLOADING
                        && streamStatus != CacheState.DOWNLOADED
                        && streamStatus != CacheState.PLAYING
                        && streamStatus != CacheState.PAUSED;
            } else {
                streamEnabled = false;
            }
            if (streamEnabled) {
                addMenuItem(menu, 14, R.string.audio_context_menu_stream);
            }
            if (isCurrentTrackActive()
                    && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackActive()
                    && (audioService.isPlaying()
                            || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else if (audioService != null) {
            if (!isCurrentTrackActive()
                    || !audioService.isPlaying()) {
                addMenuItem(menu, 15, R.string.audio_context_menu_play);
            }
            if (isCurrentTrackActive()
                    && audioService.isPlaying()) {
                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
            }
            if (isCurrentTrackActive()
                    && (audioService.isPlaying()
                            || audioService.isPaused())) {
                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
            }
        } else if (!isCurrentTrackActive()
                || !audioService.isPlaying()) {
            // With no audio service, isCurrentTrackActive is false, so Play is added here and
            // audioService is not dereferenced.
            addMenuItem(menu, 15, R.string.audio_context_menu_play);
        }
        if (seekBar != null
                && seekBar.getProgress() > 0) {
            addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
        }
        if (cacheService.hasLocalFile(getCurrentUri())) {
            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
        }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Keeps references to the four menu items so that updateMenuItems and onPrepareOptionsMenu can
	 * toggle them later.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoCurrentItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (hasShareMenu) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (null != shareMenu) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider)shareMenu.getActionProvider();
				if (null != shareActionProvider) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					
					String shareText = "";
					String screenTitle = getTitle().toString();
					if (playlist != null) {					
						AudioItem currentItem = playlist.getItem(currentTrack);
						if (null != currentItem) {
							String title = currentItem.getTitle();
							String artist = currentItem.getArtist();
							String channel = currentItem.getAlbum();
							String pubDate = currentItem.getDate();
							
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasChannel = channel != null && channel.length() > 0;
							boolean hasDate = pubDate != null && pubDate.length() > 0;
							// Produces text such as "Title (Artist, Channel, date) uri", dropping
							// missing parts; an unparsable date is left out.
							if (hasArtist || hasChannel || hasDate) {
								title = title + " (";
								if (hasArtist) {
									title = title + artist;
									if (hasChannel) {
										title = title + ", " + channel;
									}
									if (hasDate) {
										Date date = DateParser.parse(pubDate);
										if (date != null) {
											title = title + ", " + DateUtils.formatDateTime(
													this,
													date.getTime(),
													DateUtils.FORMAT_ABBREV_ALL |
														DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasChannel) {
									title = title + channel;
									if (hasDate) {
										Date date = DateParser.parse(pubDate);
										if (date != null) {
											title = title + ", " + DateUtils.formatDateTime(
													this,
													date.getTime(),
													DateUtils.FORMAT_ABBREV_ALL |
														DateUtils.FORMAT_SHOW_DATE);
										}
									}
								} else if (hasDate) {
									Date date = DateParser.parse(pubDate);
									if (date != null) {
										title = title + DateUtils.formatDateTime(
												this,
												date.getTime(),
												DateUtils.FORMAT_ABBREV_ALL |
													DateUtils.FORMAT_SHOW_DATE);
									}
								}
								
								title = title + ")"; 
							}
							
							title = title + " ";
							title = title + currentItem.getUri();
	    
							shareText = title;
						}
					} else {
						shareText = screenTitle;
					}
					
			  		Intent shareIntent = new Intent(Intent.ACTION_SEND);
			  		shareIntent.setType("text/plain");
			  		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
			  		shareActionProvider.setShareIntent(shareIntent);		
				}
			}
		} else {
	        menu.removeItem(R.id.share);
		}
		
		ThemeHelper.inflateMenu(inflater, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Only a non-null playlist from the manager replaces the current one, and a TRACK_INDEX of -1
	 * leaves the shown track unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			Playlist newPlaylist = Podcast10015_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				playlist = newPlaylist;
			}
			int trackIndex = -1;
			if ((trackIndex =
					intent.getIntExtra(
							"TRACK_INDEX",
							-1)) != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
        // Stop is sent whenever the service is on this playlist, whatever track it is on.
        case R.id.stop:
            if (isPlayingThisPlaylist()) {
                Intent intent = new Intent("teldedor.burundiradio.audio.action.STOP", null, getApplicationContext(), AudioService.class);
                startService(intent);
            }
            break;
        case R.id.preferences:
            Intent myIntent = new Intent(this, PodcastPreferences.class);
            startActivity(myIntent);
            break;
        case R.id.download:
            if (cacheService != null) {
                cacheService.download(getCurrentUri(), false, false);
            } else {
                Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("teldedor.burundiradio.extra.FROM_URI", getCurrentUri());
                intent.putExtra("teldedor.burundiradio.extra.AUTOPLAY", false);
                startService(intent);
            }
            break;
        case R.id.cancel_download:
            if (cacheService != null) {
                cacheService.cancelDownload(getCurrentUri());
            }
            break;
        case R.id.rewind:
            if (isPlayingThisPlaylist()) {
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    AudioItem playlistItem = playlist.getCurrentItem();
                    if (playlistItem != null) {
                        cacheService.setSize(playlistItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null
                        && isCurrentTrackActive()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        case R.id.delete:
            if (cacheService != null) {
                cacheService.deleteCachedFile(getCurrentUri());
            } else {
                Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("teldedor.burundiradio.extra.FROM_URI", getCurrentUri());
                startService(intent);
            }
            break;
        case R.id.goto_current_track:
            if(playlist != null) {
                // This local shadows the field, and loadTrack sets the field when the index is
                // valid.
                int currentTrack = playlist.getCurrentIndex();
                if(currentTrack != -1) {
                    loadTrack(currentTrack);
                } else{
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            break;
        default:
            if(!ThemeHelper.handleItem(this, item)) {
                retVal = super.onOptionsItemSelected(item);
            }
            break;
        }

        return retVal;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 0:
			DialogFactory.prepareDialog(dialog);
			break;
		}
	}

	/**
	 * Go-to is shown when the service is on this playlist and its current index is set and differs
	 * from the shown track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (gotoCurrentItem != null) {
			if (playlist != null && audioService != null) {
				boolean isCurrentPlaylist =
						playlist.hasId(audioService.getPlaylistId());
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentItem.setVisible(
						isCurrentPlaylist &&
						currentTrack != -1 &&
						currentTrack != this.currentTrack);
			} else {
				gotoCurrentItem.setVisible(false);
			}
		}
        // The download items can show only when downloadEnabled is set; otherwise all three are
        // hidden whenever the menu is prepared.
        if (downloadEnabled
        		&& cacheService != null && playlist != null) {
            String currentUri = getCurrentUri();
            AudioItem currentItem = playlist.getItem(currentTrack);
            boolean downloadable =
                    currentItem != null
                    && currentItem.isDownloadable()
                    && !cacheService.hasLocalFile(currentUri);
            if (downloadItem != null) {
                downloadItem.setVisible(downloadable && canDownload(currentUri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(downloadable && isQueuedOrDownloading(currentUri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(downloadable && cacheService.hasLocalFile(getCurrentUri()));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Read back in onCreate and used by onStart to reload the same track.
		savedInstanceState.putInt("Track", currentTrack);
	}

	/**
	 * Loads the playlist and the shown track, and binds both services unless each is already bound
	 * or binding. It then registers the three receivers and syncs the seek bar. The receivers stay
	 * registered until onStop, so broadcasts update this screen only while it is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		
		if (playlist == null) {
		    playlist = Podcast10015_PlaylistManager.getCurrentPlaylist();
			playlist = Podcast10015_PlaylistManager.getCurrentPlaylist();
		}
		
		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex =
						intent.getIntExtra(
								"TRACK_INDEX",
								-1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}
		

        // Re-read on every start, so a preference change applies the next time the screen is
        // shown.
        streamMode = PodcastPreferences.getPlayerType(this);
		
		// serviceBinding blocks a second bind while the first is still pending.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("teldedor.burundiradio.audio.action.START", null, getApplicationContext(), AudioService.class);
			intent.putExtra(
				"teldedor.burundiradio.extra.PLAYER_TYPE",
				2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("teldedor.burundiradio.broadcast.STATE_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.POSITION_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.TRACK_CHANGED");
            filter.addAction("teldedor.burundiradio.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    
            audioReceiver = new Podcast10015_Episode$AudioServiceReceiver(this);
            if (null != audioReceiver)
                registerReceiver(audioReceiver, filter);
        }
		if (downloadReceiver == null) {
            IntentFilter filter = new IntentFilter("teldedor.burundiradio.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("teldedor.burundiradio.FileDownloader.broadcast.PROGRESS");
            filter.addAction("teldedor.burundiradio.FileDownloader.broadcast.CANCELLED");
            filter.addAction("teldedor.burundiradio.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
		    
		    downloadReceiver = new Podcast10015_Episode$FileDownloaderReceiver(this);
		    if (downloadReceiver != null)
		        registerReceiver(downloadReceiver, filter);
		}
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("teldedor.burundiradio.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("teldedor.burundiradio.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("teldedor.burundiradio.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("teldedor.burundiradio.AudioCache.broadcast.DELETED");
            filter.addAction("teldedor.burundiradio.AudioCache.broadcast.CANCELLED");
            filter.addAction("teldedor.burundiradio.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            cacheReceiver = new Podcast10015_Episode$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null)
                registerReceiver(cacheReceiver, filter);
        }
		
		// updateSeekBar returns early until audioService is set.
		updateSeekBar();
		
		Analytics.trackScreen(this, "Podcast Episode");
	}

	/**
	 * Saves the cache under the file name that the cache receiver's LOADED check uses, either
	 * directly or through a SAVE_CACHE intent. It then unbinds both services, unregisters all
	 * three receivers, and drops the cached status and seek bar views so they are looked up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.saveCache("Podcast10015_cache.dat");
		} else {
		    Intent intent = new Intent("teldedor.burundiradio.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
		    intent.putExtra("teldedor.burundiradio.extra.FILENAME", "Podcast10015_cache.dat");
		    startService(intent);
		}
		
		// Unbinding also happens when only a bind is pending, so no connection outlives the stop.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		if (cacheBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		

		statusText = null;
		seekBar = null;
		
		ActivityHooks.onStop(this);
		Analytics.endSession(this);
	}
}
