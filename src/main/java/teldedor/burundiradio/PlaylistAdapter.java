/*
 * Positions are play positions in the playlist's order list, so after a shuffle the rows change
 * once notifyDataSetChanged runs, as setPlaylist does. A null playlist shows no rows.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per track of a playlist, in the given row layout (row_title, row_description). The
 * playlist's current track is shown in bold.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return ((playlist != null) && playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it names a row rather than a track once the order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field is rewritten for each valid position.
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayout, parent, false);
		AudioItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.row_title);
		TextView description = (TextView) row.findViewById(R.id.row_description);
		if (item != null) {
			title.setText(item.getTitle());
			// The typeface is set in both cases because a recycled row may arrive bold.
			title.setTypeface(null, (position == playlist.getCurrentIndex()) ? Typeface.BOLD : Typeface.NORMAL);
			description.setText(item.getDescription());
		}
		return row;
	}
}
