/*
 * ListView adapter over Podcast10021's playlist. It reuses recycled rows and reads each episode's
 * state from the cache. setPlaylist and setCoverArtTask replace the data and call
 * notifyDataSetChanged, so the list asks again for the count and the rows.
 */
package teldedor.burundiradio;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Date;

/**
 * The episode rows of Podcast10021: title, publication date and the episode's cache state
 * (downloading, downloaded, playing...).
 */
final class Podcast10021$EpisodeAdapter extends BaseAdapter {
	final Podcast10021 activity;
	final int rowLayout;
	Playlist playlist;
	/**
	 * Held as a CoverArtTask; setAudioCacheService passes an AudioCacheService in. When it is
	 * null, rows start from NONE.
	 */
	CoverArtTask cache;
	Podcast10021$EpisodeAdapter(Podcast10021 activity, Playlist playlist, AudioCacheService cache, int rowLayout) {
		this.activity = activity;
		this.playlist = playlist;
		this.cache = cache;
		this.rowLayout = rowLayout;
	}
	final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}
	final void setAudioCacheService(AudioCacheService cache) {
		setCoverArtTask(cache);
	}
	final void setCoverArtTask(CoverArtTask cache) {
		this.cache = cache;
		notifyDataSetChanged();
	}
	@Override
	public final int getCount() {
		// A null playlist gives zero rows until setPlaylist is called.
		return this.playlist != null ? this.playlist.size() : 0;
	}
	@Override
	public final Object getItem(int position) {
		return this.playlist != null ? this.playlist.getItem(position) : null;
	}
	@Override
	public final long getItemId(int position) {
		// Ids are plain positions and shift when the playlist changes.
		return position;
	}
	@Override
	public final View getView(int position, View row, ViewGroup parent) {
		// A recycled row is reused; its title, date and status are set again for each item.
		if(row == null) {
			row = LayoutInflater.from(this.activity).inflate(this.rowLayout, parent, false);
		}
		AudioItem item = (AudioItem)getItem(position);
		if(item != null) {
			((TextView)row.findViewById(R.id.episode_title)).setText(item.getTitle());
			// A date that does not parse is shown as the feed gives it.
			String dateText = item.getDate();
			Date date = DateParser.parse(dateText);
			if(date != null) {
				dateText = DateUtils.formatDateTime(this.activity, date.getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
			}
			((TextView)row.findViewById(R.id.episode_date)).setText(dateText);
			CacheState state = this.cache != null ? this.cache.getStatus(item.getUri()) : CacheState.NONE;
			// Example: the cache says NONE but cacheFileExists finds the file, so the row shows
			// DOWNLOADED. Any other state, such as downloading, is shown as reported even if the
			// file exists.
			if((state == CacheState.NONE || state == CacheState.READY) && this.activity.cacheFileExists(item.getUri())) {
				state = CacheState.DOWNLOADED;
			}
			((TextView)row.findViewById(R.id.episode_status)).setText(state.getLabel(this.activity));
		}
		return row;
	}
}
