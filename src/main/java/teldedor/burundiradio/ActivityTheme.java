/*
 * Holds the one empty apply step every screen runs. It keeps no state.
 */
package teldedor.burundiradio;

import android.app.Activity;

/**
 * Called last in every screen's onCreate. The theme comes whole from the manifest, so nothing is
 * changed at run time.
 */
public final class ActivityTheme {
	private ActivityTheme() {
	}
	public static void apply(Activity activity) {
	}
}
