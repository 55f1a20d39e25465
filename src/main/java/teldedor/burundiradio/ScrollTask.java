/*
 * Scrolls the track-info view to trackInfoScrollY, which the info callbacks reset to 0 before
 * showing the dialog.
 */
package teldedor.burundiradio;

import android.widget.ScrollView;

final class ScrollTask implements Runnable {
	final Audio49723 activity;
	final ScrollView view;
	ScrollTask(Audio49723 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}
	@Override
	public final void run() {
		this.view.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
