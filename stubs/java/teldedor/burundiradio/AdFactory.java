package teldedor.burundiradio;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the ad service that fills the action bar's ad placements. There are no ads here:
 * every placement gets no view.
 */
public class AdFactory {
	public View createFor(Activity activity, String placement) {
		return null;
	}
}
