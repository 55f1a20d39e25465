/*
 * Builds the about dialog from app resources, putting the app name and the installed version into
 * the about_text format.
 */
package teldedor.burundiradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Builds dialog 0 of every screen: the about dialog with the app's name and version.
 */
public final class DialogFactory {
	private DialogFactory() {
	}
	public static Dialog createDialog(Activity activity) {
		String name = activity.getString(R.string.app_name);
		String version = "";
		// The version is looked up for this app's own package; if the lookup fails, the dialog
		// shows an empty version.
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
			/* no version to show */
		}
		return new AlertDialog.Builder(activity)
			.setTitle(R.string.about)
			.setMessage(activity.getString(R.string.about_text, name, version))
			.setPositiveButton(android.R.string.ok, null)
			.create();
	}
	public static void prepareDialog(Dialog dialog) {
		// The about text does not change between showings.
	}
}
