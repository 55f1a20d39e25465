/*
 * x stays 0 and only trackInfoScrollY is applied; ScrollView clamps an offset that lies past its
 * content.
 */
package teldedor.burundiradio;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset of Radio76894's track info dialog.
 */
final class Radio76894$TrackInfoScrollRunnable implements Runnable {
	final Radio76894 activity;
	final ScrollView view;
	Radio76894$TrackInfoScrollRunnable(Radio76894 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public final void run() {
		this.view.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
