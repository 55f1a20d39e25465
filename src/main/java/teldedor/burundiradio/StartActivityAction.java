/*
 * Wraps one startActivity call in a Runnable so the launch can run later; the intent is fixed when
 * the action is built.
 */
package teldedor.burundiradio;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a screen when ActivityHooks runs it.
 */
final class StartActivityAction implements Runnable {
	final Activity activity;
	final Intent intent;
	StartActivityAction(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}
	@Override
	public final void run() {
		this.activity.startActivity(this.intent);
	}
}
