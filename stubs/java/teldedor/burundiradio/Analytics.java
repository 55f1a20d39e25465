package teldedor.burundiradio;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service the screens report to. There is no such service here: each
 * call is written to the log.
 */
public final class Analytics {
	private static final String TAG = "Analytics";
	private Analytics() {
	}
	public static void init(Activity activity) {
		Log.d(TAG, "init " + activity.getClass().getSimpleName());
	}
	public static void trackScreen(Activity activity, String name) {
		Log.d(TAG, "screen " + name);
	}
	public static void endSession(Activity activity) {
		Log.d(TAG, "end " + activity.getClass().getSimpleName());
	}
	public static void trackEvent(String category, String action, String label) {
		Log.d(TAG, "event " + category + " " + action + " " + label);
	}
	public static void logEvent(String category, String action, String label) {
		Log.d(TAG, "log " + category + " " + action + " " + label);
	}
}
