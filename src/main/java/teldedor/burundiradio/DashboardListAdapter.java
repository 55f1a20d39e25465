/*
 * Feeds the dashboard list: titles come from a string array and icons load through a
 * DrawableManager that calls back when each drawable is ready. getView reuses rows, clears the old
 * icon at once and tags each row with its position so a late callback can tell whether the row
 * still shows that entry. The owning screen passes its lifecycle on through resume and release.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The dashboard's rows: one per entry of activity_000_titles, each with the icon at the same
 * index of activity_000_icons.
 */
public class DashboardListAdapter extends BaseAdapter {
	private final String[] titles;
	private final LayoutInflater inflater;
	private final DrawableManager icons;
	public DashboardListAdapter(Context context) {
		this.titles = context.getResources().getStringArray(R.array.activity_000_titles);
		this.inflater = LayoutInflater.from(context);
		this.icons = new DrawableManager(context, R.array.activity_000_icons);
	}
	@Override
	public int getCount() {
		return titles.length;
	}
	@Override
	public Object getItem(int position) {
		// The item is the title string, and the id below is the position itself.
		return titles[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TextView row = (TextView)(convertView != null ? convertView : inflater.inflate(R.layout.dashboard_000_row, parent, false));
		row.setText(titles[position]);
		// Clearing the icon keeps a recycled row from showing the previous entry's icon until the
		// new one loads.
		row.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		row.setTag(Integer.valueOf(position));
		// The boxed position is compared with equals against the row's tag when the drawable
		// arrives.
		final Integer requested = Integer.valueOf(position);
		icons.load(position, new DrawableCallback() {
			@Override
			public void onDrawableLoaded(Drawable drawable) {
				// A recycled row may show another entry by now.
				if(requested.equals(row.getTag()))
					row.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
		});
		return row;
	}
	public void resume(Context context) {
		icons.resume(context);
	}
	public void release() {
		icons.release();
	}
}
