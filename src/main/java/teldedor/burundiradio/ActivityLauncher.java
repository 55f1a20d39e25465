/*
 * Looks up a class by name through reflection and starts it as an activity from the given screen.
 * A missing class and an unregistered activity both end in the same short toast, which names the
 * screen's title.
 */
package teldedor.burundiradio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Starts a screen by its class name. A name that is not in the app shows a toast instead.
 */
public final class ActivityLauncher {
	private ActivityLauncher() {
	}
	public static void launch(Activity activity, String className, String title) {
		try {
			activity.startActivity(new Intent(activity, Class.forName(className)));
		}
		catch(ClassNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.screen_not_available, title), Toast.LENGTH_SHORT).show();
		}
		catch(ActivityNotFoundException e) {
			Toast.makeText(activity, activity.getString(R.string.screen_not_available, title), Toast.LENGTH_SHORT).show();
		}
	}
}
