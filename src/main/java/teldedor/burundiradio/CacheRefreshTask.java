/*
 * On a background thread, brings the cache service's per-track state in line with the activity
 * playlist and returns whether any entry changed. The list adapter is then refreshed on the UI
 * thread only when something changed. With an audio service it also stops stale entries and marks
 * the current track as streaming, playing or paused. Without one it only clears downloaded flags.
 * activity must be set before execute, since doInBackground dereferences it.
 */
package teldedor.burundiradio;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
	Audio49723 activity;
	@Override
	protected final Object doInBackground(Object[] params) {
		boolean playlistChanged = false;
		if(this.activity.playlist != null && this.activity.audioCacheService != null) {
			boolean isWifi = NetworkUtils.isWifi();
			boolean allowsData = NetworkUtils.isDataAllowed();
			if(this.activity.audioService != null) {
				// When the lists differ, an empty item stands in for the current one, so no entry
				// of this playlist counts as current.
				boolean sameList = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
				AudioItem currentItem = sameList ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
				int listSize = this.activity.playlist.size();
				int i = 0;
				while(i < listSize && !this.isCancelled()) {
					AudioItem item = this.activity.playlist.getItem(i);
					if(item != null) {
						String id = item.getUri();
						boolean sameItem = item.isSameAs(currentItem);
						if(this.activity.audioCacheService.contains(id)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
							if(cacheItem.isComplete()) {
								// A complete entry is unmarked unless both isWifi holds and the
								// activity reports the track cached. For example, with isWifi
								// false every complete entry is unmarked.
								boolean notNeeded = !isWifi || !this.activity.isTrackCached(id);
								if(notNeeded) {
									playlistChanged = true;
									this.activity.audioCacheService.setDownloaded(id, false);
								}
							}
							CacheState cacheState = cacheItem.getStatus();
							// A queued entry downloads only when data is allowed and the item is
							// downloadable and not local. Otherwise it matches neither branch and
							// is left alone.
							if(allowsData && cacheState == CacheState.QUEUED) {
								if(item.isDownloadable() && !item.getType().isLocal()) {
									this.activity.audioCacheService.download(item.getUri(), false, false);
								}
							}
							else if(cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// An entry still shown as playing or streaming is set to STOPPED
								// unless it is the service's current item of this same playlist.
								if(!sameList || !sameItem) {
									playlistChanged = true;
									this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
								}
							}
						}
						// This test sits outside the contains check, so setStatus is called for
						// the current track even when contains(id) was false.
						if(sameList && sameItem) {
							if(this.activity.audioService.isPlaying()) {
								if(this.activity.audioService.isStreaming()) {
									playlistChanged = true;
									this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
								}
								else {
									playlistChanged = true;
									this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
								}
							}
							else if(this.activity.audioService.isPaused()) {
								playlistChanged = true;
								this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
							}
						}
					}
					++i;
				}
			}
			else {
				int listSize = this.activity.playlist.size();
				int i = 0;
				while(i < listSize && !this.isCancelled()) {
					AudioItem item = this.activity.playlist.getItem(i);
					if(item != null) {
						String id = item.getUri();
						if(this.activity.audioCacheService.contains(id)) {
							CacheItem cacheItem = this.activity.audioCacheService.getItem(id);
							if(cacheItem.isComplete()) {
								boolean notNeeded = !isWifi || !this.activity.isTrackCached(id);
								if(notNeeded) {
									playlistChanged = true;
									this.activity.audioCacheService.setDownloaded(id, false);
								}
							}
						}
					}
					++i;
				}
			}
		}
		return new Boolean(playlistChanged);
	}
	@Override
	protected final void onCancelled() {}
	@Override
	protected final void onPostExecute(Object result) {
		boolean playlistChanged = ((Boolean)result).booleanValue();
		if(!this.isCancelled() && playlistChanged) {
			BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
