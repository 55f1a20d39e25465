/*
 * Static hook points that each screen calls from its matching lifecycle method. All bodies are
 * empty except perform, so they keep no state and need no call order.
 */
package teldedor.burundiradio;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle hook points every screen calls. The app attaches nothing to them, so they only
 * mark where lifecycle glue (ads, tracking) would run.
 */
public final class ActivityHooks {
	private ActivityHooks() {
	}
	public static void onCreate(Activity activity) {
	}
	public static void attachRootLayout(Activity activity, LinearLayout root) {
	}
	public static void onStart(Activity activity) {
	}
	public static void onRestart() {
	}
	public static void onResume(Activity activity) {
	}
	public static void onPause(Activity activity) {
	}
	public static void onStop(Activity activity) {
	}
	public static void onDestroy(Activity activity) {
	}
	public static void onBackPressed(Activity activity) {
	}
	/** Runs the action the screen hands over, such as opening another screen. */
	public static void perform(Activity activity, Runnable action) {
		// The action runs at once on the calling thread, before perform returns.
		action.run();
	}
}
