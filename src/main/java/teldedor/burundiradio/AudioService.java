/*
 * Runs playback as a service that activities both bind, to set the playlist, player type and
 * modes, and start with action intents for play, pause, stop, previous and next. Each load builds
 * a fresh MediaPlayer that prepares asynchronously; onPrepared starts it, onCompletion advances
 * through the Playlist, and any error stops and broadcasts a message. Every state change goes
 * through setState, which mirrors the state into the playlist, updates the current track's entry
 * in the bound AudioCacheService and broadcasts STATE_CHANGED. The cache service is bound in
 * onCreate and unbound in onDestroy.
 */
package teldedor.burundiradio;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The player every section screen binds and starts. It plays the items of the playlist it was
 * given (assets of the playlist's folder, files, remote files and live streams) with a
 * MediaPlayer, moves on at a track's end as the playlist's repeat mode and order say, and
 * broadcasts its state. The download cache's entry for the current track follows that state.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ServiceConnection {
	/**
	 * ACTION_PLAY to ACTION_NEXT are the actions onStartCommand dispatches; the get...Action
	 * methods return them to callers building start intents.
	 */
	static final String ACTION_START = "teldedor.burundiradio.audio.action.START";
	static final String ACTION_PLAY = "teldedor.burundiradio.audio.action.PLAY";
	static final String ACTION_PAUSE = "teldedor.burundiradio.audio.action.PAUSE";
	static final String ACTION_STOP = "teldedor.burundiradio.audio.action.STOP";
	static final String ACTION_PREVIOUS = "teldedor.burundiradio.audio.action.PREVIOUS";
	static final String ACTION_NEXT = "teldedor.burundiradio.audio.action.NEXT";
	static final String EXTRA_TRACK_INDEX = "teldedor.burundiradio.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "teldedor.burundiradio.extra.PLAYER_TYPE";
	static final String EXTRA_SEEK_TO = "teldedor.burundiradio.extra.SEEK_TO";
	/**
	 * Broadcast actions sent by this service; receivers read the EXTRA_ keys that follow.
	 */
	static final String STATE_CHANGED = "teldedor.burundiradio.broadcast.STATE_CHANGED";
	static final String NOW_PLAYING_TEXT_CHANGED = "teldedor.burundiradio.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String POSITION_CHANGED = "teldedor.burundiradio.broadcast.POSITION_CHANGED";
	static final String TRACK_CHANGED = "teldedor.burundiradio.broadcast.TRACK_CHANGED";
	static final String ERROR = "teldedor.burundiradio.broadcast.ERROR";
	static final String EXTRA_STATE = "teldedor.burundiradio.extra.STATE";
	static final String EXTRA_NOW_PLAYING_TEXT = "teldedor.burundiradio.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_SEEK_POSITION = "teldedor.burundiradio.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "teldedor.burundiradio.extra.ERROR_MESSAGE";

	/**
	 * Returned from onBind; clients call getService on it to reach this instance directly.
	 */
	private final ServiceBinder binder = new ServiceBinder(this);
	private MediaPlayer player;
	private Playlist playlist;
	/**
	 * A PLAY intent without EXTRA_PLAYER_TYPE keeps this last value.
	 */
	private int playerType;
	private boolean continuous;
	/**
	 * Read only while no playlist is set; once there is one, getRepeatMode asks the playlist
	 * instead.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * Stays null until the first load, which isIdle, isStreaming and markCacheEntry rely on.
	 */
	private AudioItem currentItem;
	/** Whether the current track plays from a file on the device (an asset or a download). */
	private boolean localFile;
	private String nowPlayingText = "";
	/** Where the track being prepared starts, in ms. */
	private int startPosition;
	/** The bound download cache, or null. */
	private AudioCacheService cacheService;

	@Override
	public void onCreate() {
		super.onCreate();
		// BIND_AUTO_CREATE creates the cache service if needed; until onServiceConnected runs,
		// cacheService is null and markCacheEntry does nothing.
		bindService(new Intent("teldedor.burundiradio.AudioCache.action.START", null, this, AudioCacheService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		cacheService = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives a null action, which matches no branch, so the call only returns.
		String action = (intent != null) ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action)) {
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			// Without EXTRA_TRACK_INDEX the index is -1, which play treats as resume or start from
			// the first track.
			play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1), intent.getIntExtra(EXTRA_SEEK_TO, 0));
		} else if (ACTION_PAUSE.equals(action)) {
			// Pause is ignored unless a track is actually playing, for example while it is still
			// preparing.
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action) && (playlist != null)) {
			// at the first track (unless repeating all), previous starts it again
			playlist.moveToPrevious();
			// load runs only when the new index is valid, so a move that leaves no valid track
			// changes nothing in the player.
			if (playlist.isValidIndex(playlist.getCurrentIndex())) {
				load(playlist.getCurrentIndex(), 0);
			}
		} else if (ACTION_NEXT.equals(action) && (playlist != null)) {
			// When moveToNext refuses, the current track keeps playing.
			if (playlist.moveToNext(SkipReason.MANUAL)) {
				load(playlist.getCurrentIndex(), 0);
			}
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted until an
		// explicit start arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// The player is released before the cache binding goes away.
		releasePlayer();
		unbindService(this);
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	/**
	 * The list the service plays, or null.
	 */
	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * The next PLAY intent's TRACK_INDEX refers to this list, which takes on the player's state.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
	}

	/**
	 * Which screen kind plays (0 audio, 2 podcast, 3 radio); sent back with STATE_CHANGED.
	 */
	public void setPlayerType(int playerType) {
		this.playerType = playerType;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode() : repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public ShuffleMode getShuffleMode() {
		// With no playlist the order reported is SEQUENTIAL.
		return (playlist != null) ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public PlaybackState getState() {
		return state;
	}

	/**
	 * True while a track is prepared: playing or paused.
	 */
	public boolean isActive() {
		return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/**
	 * True until the first track is started.
	 */
	public boolean isIdle() {
		return (currentItem == null) && (state == PlaybackState.Stopped);
	}

	/**
	 * True while the current track comes from the network rather than from the app's assets or a
	 * download.
	 */
	public boolean isStreaming() {
		return (currentItem != null) && !localFile;
	}

	/**
	 * The id of the list the service plays, or null.
	 */
	public String getPlaylistId() {
		return (playlist != null) ? playlist.getId() : null;
	}

	/**
	 * The index of the current track in the list, -1 when none.
	 */
	public int getTrackIndex() {
		return (playlist != null) ? playlist.getCurrentIndex() : -1;
	}

	public boolean isPlayingLocalFile() {
		return isPlaying() && localFile;
	}

	/**
	 * The track being played, the empty item before the first one.
	 */
	public AudioItem getCurrentItem() {
		return (currentItem != null) ? currentItem : AudioItem.empty();
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * In ms; -1 when nothing is prepared or the length is unknown (a live stream).
	 */
	public int getDuration() {
		// MediaPlayer gives 0 or a negative value when it has no length; both become -1. Example:
		// a 180000 ms file returns 180000, a live stream returns -1.
		int duration = isActive() ? player.getDuration() : -1;
		return (duration > 0) ? duration : -1;
	}

	/**
	 * In ms; -1 when nothing is prepared.
	 */
	public int getPosition() {
		return isActive() ? player.getCurrentPosition() : -1;
	}

	public void seekTo(int position) {
		// Seeking is ignored while preparing or stopped; the broadcast carries the track's uri
		// under the FILE extra.
		if (isActive()) {
			player.seekTo(position);
			sendBroadcast(new Intent(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position).putExtra("teldedor.burundiradio.extra.FILE", currentItem.getUri()));
		}
	}

	/**
	 * PLAY on the paused track resumes it; an index outside the list resumes a paused track or
	 * starts the first.
	 */
	private void play(int index, int seekTo) {
		// Example: paused at index 2, PLAY with index 2 or -1 resumes; PLAY with index 4 in a
		// six-item list loads 4; stopped with index -1 loads 0; an empty list does nothing.
		if (playlist == null) {
			return;
		}
		boolean paused = (state == PlaybackState.Paused);
		if (paused && ((index == playlist.getCurrentIndex()) || !playlist.isValidIndex(index))) {
			// Only a positive seek moves the player, so 0 resumes where the track was paused.
			if (seekTo > 0) {
				player.seekTo(seekTo);
			}
			player.start();
			setState(PlaybackState.Playing);
		} else if (playlist.isValidIndex(index)) {
			load(index, seekTo);
		} else if (playlist.size() > 0) {
			load(0, seekTo);
		}
	}

	private void load(int index, int seekTo) {
		// The old player is released first, so at most one MediaPlayer exists at a time.
		releasePlayer();
		// The index is set on the playlist before the item is read, so the list and currentItem
		// point at the same track.
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		startPosition = seekTo;
		String title = currentItem.getTitle();
		// An item with no title shows its uri instead.
		nowPlayingText = ((title != null) && (title.length() > 0)) ? title : currentItem.getUri();
		sendBroadcast(new Intent(TRACK_CHANGED).putExtra(EXTRA_TRACK_INDEX, index));
		sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
		// Preparing matches no branch in markCacheEntry, so the cache entry keeps its mark until
		// the track starts or fails.
		setState(PlaybackState.Preparing);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// This service receives the prepare, completion and error callbacks of every player it
		// creates.
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			localFile = currentItem.isAsset();
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				String uri = currentItem.getUri();
				// The asset path is folder and uri joined by a slash, for example folder songs and
				// uri a.mp3 give songs/a.mp3; a null or empty folder uses the uri alone.
				AssetFileDescriptor afd = getAssets().openFd((folder != null) && (folder.length() > 0) ? folder + "/" + uri : uri);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				// a downloaded copy in the cache folder plays instead of the remote file
				File cached = new File(AudioCacheMap.EMPTY.computeLocalPath(currentItem.getUri()));
				// isStreaming and the cache mark read this flag, so a downloaded copy is marked
				// PLAYING rather than STREAMING.
				localFile = cached.exists();
				player.setDataSource(localFile ? cached.getPath() : currentItem.getUri());
			}
			// prepareAsync returns at once; onPrepared or onError follows on the player's
			// callback.
			player.prepareAsync();
		} catch (IOException e) {
			fail();
		} catch (RuntimeException e) {
			fail();
		}
	}

	private void stop() {
		releasePlayer();
		// STATE_CHANGED is sent only when the state really changes, so repeated stops stay silent.
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
		}
	}

	private void fail() {
		stop();
		// The message names nowPlayingText, which load set for the track that failed.
		sendBroadcast(new Intent(ERROR).putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.audio_error_cannot_play, nowPlayingText)));
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState newState) {
		// The playlist and cache entry are updated before STATE_CHANGED goes out, so receivers see
		// them already matching; currentItem may be null before the first track.
		state = newState;
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		markCacheEntry();
		sendBroadcast(new Intent(STATE_CHANGED).putExtra(EXTRA_STATE, newState.name()).putExtra(EXTRA_PLAYER_TYPE, playerType).putExtra("teldedor.burundiradio.extra.CURRENT_ITEM", currentItem));
	}

	/**
	 * The current track's cache entry is marked as the cache tasks mark it: Playing (Streaming from
	 * the network), Paused or Stopped. A queued or downloading entry is left alone.
	 */
	private void markCacheEntry() {
		// Nothing is marked until the cache service is bound and a track has been loaded.
		if ((cacheService == null) || (currentItem == null)) {
			return;
		}
		String uri = currentItem.getUri();
		CacheState status = cacheService.getStatus(uri);
		if ((status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING)) {
			return;
		}
		if (state == PlaybackState.Playing) {
			// Example: a remote file without a downloaded copy is marked STREAMING, while an asset
			// or a downloaded copy is marked PLAYING.
			cacheService.setStatus(uri, isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
		} else if (state == PlaybackState.Paused) {
			cacheService.setStatus(uri, CacheState.PAUSED);
		} else if (state == PlaybackState.Stopped) {
			cacheService.setStatus(uri, CacheState.STOPPED);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// startPosition comes from the SEEK_TO extra of PLAY; 0 starts from the beginning.
		if (startPosition > 0) {
			mp.seekTo(startPosition);
		}
		mp.start();
		setState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// the playlist's order is the shuffled one when shuffling
		if (playlist.moveToNext(SkipReason.COMPLETED)) {
			load(playlist.getCurrentIndex(), 0);
		} else {
			// stop releases the finished player and broadcasts Stopped.
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not called
		// for it as well.
		return true;
	}
}
