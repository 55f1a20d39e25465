/*
 * Runs for a Podcast10015 screen to bring its cache marks into line with the files on disk and
 * with the player, then redraws the list on the main thread only if a mark changed. It reads the
 * screen's playlist, cache service and audio service once at the start and checks for cancellation
 * between items.
 */
package teldedor.burundiradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Off the main thread, reconciles each episode's cache entry once the podcast's cache file is
 * loaded: a download whose file is gone is unmarked, and playback marks follow the player. Returns
 * whether the list needs redrawing.
 */
final class CacheCheckTask extends AsyncTask {
	final Podcast10015 podcast;
	CacheCheckTask(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean playlistChanged = false;
		Playlist playlist = this.podcast.playlist;
		AudioCacheService cache = this.podcast.audioCacheService;
		AudioService audioService = this.podcast.audioService;
		if(playlist != null && cache != null) {
			// The player's current item is used only when it plays this same list; otherwise
			// currentItem is null and isSameAs(null) is false for every item.
			boolean sameList = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
			AudioItem currentItem = sameList ? audioService.getCurrentItem() : null;
			int i = 0;
			while(i < playlist.size() && !this.isCancelled()) {
				AudioItem item = playlist.getItem(i);
				String uri = item.getUri();
				if(cache.contains(uri)) {
					CacheItem cacheItem = cache.getItem(uri);
					// Example: an entry marked complete whose file at getLocalPath no longer
					// exists is reset to not downloaded and READY.
					if(cacheItem.isComplete() && !new File(cache.getLocalPath(uri)).exists()) {
						playlistChanged = true;
						cache.setDownloaded(uri, false);
						cache.setStatus(uri, CacheState.READY);
					}
					CacheState cacheState = cacheItem.getStatus();
					boolean current = item.isSameAs(currentItem);
					// A playing, streaming or paused mark is set to stopped on every entry except
					// the player's current track, whose mark follows the player.
					if(current && audioService.isPlaying()) {
						CacheState playing = audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
						// The current track forces a redraw only when its mark differs; the
						// stopped branch below always redraws, because it only runs on a mark that
						// changes.
						playlistChanged |= cacheState != playing;
						cache.setStatus(uri, playing);
					}
					else if(current && audioService.isPaused()) {
						playlistChanged |= cacheState != CacheState.PAUSED;
						cache.setStatus(uri, CacheState.PAUSED);
					}
					else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING || cacheState == CacheState.PAUSED) {
						playlistChanged = true;
						cache.setStatus(uri, CacheState.STOPPED);
					}
				}
				++i;
			}
		}
		// The raw AsyncTask passes the result as an Object, which onPostExecute casts back to
		// Boolean.
		return Boolean.valueOf(playlistChanged);
	}
	@Override
	protected final void onPostExecute(Object result) {
		// Redraws only when some state changed and the task was not cancelled.
		if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
