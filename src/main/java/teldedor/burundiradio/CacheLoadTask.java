/*
 * Runs for a Podcast10021 screen to keep each item's cache mark in line with the player, then
 * redraws the list on the main thread if anything changed. Only PLAYING and STREAMING marks of
 * other items are cleared; PAUSED marks on them stay.
 */
package teldedor.burundiradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Off the main thread, reconciles each Podcast10021 item's cache state with the playback status.
 * Returns whether the list needs redrawing.
 */
final class CacheLoadTask extends AsyncTask {
	final Podcast10021 activity;
	CacheLoadTask(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean playlistChanged = false;
		Playlist playlist = this.activity.playlist;
		AudioCacheService cache = this.activity.audioCacheService;
		AudioService service = this.activity.audioService;
		if(playlist != null && cache != null) {
			boolean sameList = this.activity.isPlayingThisPlaylist();
			// The service's current item is read only when the activity reports that it plays this
			// list.
			AudioItem currentItem = sameList ? service.getCurrentItem() : null;
			int listSize = playlist.size();
			int i = 0;
			// The size is read once, and the loop stops early when the task is cancelled.
			while(i < listSize && !this.isCancelled()) {
				AudioItem item = playlist.getItem(i);
				if(item != null) {
					String id = item.getUri();
					// A null current item never matches, so with another list playing no item
					// counts as current.
					boolean sameItem = currentItem != null && item.isSameAs(currentItem);
					if(cache.contains(id)) {
						CacheState cacheState = cache.getStatus(id);
						// A playing or streaming mark is set to stopped on every entry except the
						// current track.
						if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && !sameItem) {
							playlistChanged = true;
							cache.setStatus(id, CacheState.STOPPED);
						}
					}
					// The current track's mark follows the service: streaming, playing or paused.
					if(sameItem) {
						if(service.isPlaying()) {
							// This branch runs whether or not the cache already holds the uri, and
							// flags a redraw even when the mark was already right.
							playlistChanged = true;
							cache.setStatus(id, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
						}
						else if(service.isPaused()) {
							playlistChanged = true;
							cache.setStatus(id, CacheState.PAUSED);
						}
					}
				}
				++i;
			}
		}
		return Boolean.valueOf(playlistChanged);
	}
	@Override
	protected final void onPostExecute(Object result) {
		// Redraws only when some state changed and the task was not cancelled.
		if(!this.isCancelled() && ((Boolean)result).booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
