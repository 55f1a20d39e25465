/*
 * Builds every screen's action bar from two parallel string arrays: section titles and the class
 * names of their screens. A screen finds its own position with getIndex or getSelectedIndex.
 * applyTheme turns that position into list navigation, and applyNavigation selects it again later.
 * The other methods set the title, the custom view and the shared options menu, whose about item
 * handleItem turns into dialog 0.
 */
package teldedor.burundiradio;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar of every screen: its title, the list navigation between the sections named in
 * activity_000_titles and activity_000_classes, and the options items all screens share.
 */
public final class ThemeHelper {
	private ThemeHelper() {
	}
	/** Index of the screen in activity_000_classes, or -1 when it is not a section. */
	public static int getIndex(Context context, String className) {
		// Positions line up with activity_000_titles, so the index found here also picks the
		// title.
		String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
		for(int i = 0; i < classNames.length; i++) {
			if(classNames[i].equals(className))
				return i;
		}
		return -1;
	}
	public static int getSelectedIndex(Context context) {
		// The runtime class is matched, so only a screen whose exact class name is in the array
		// gets an index.
		return getIndex(context, context.getClass().getName());
	}
	public static String getAppName(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// Any index outside the titles array, such as the -1 of a screen that is not a section,
		// falls back to the app name.
		return (index >= 0 && index < titles.length) ? titles[index] : context.getString(R.string.app_name);
	}
	public static void setup(ActionBar actionBar, boolean showTitle, boolean showCustomView) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayShowCustomEnabled(showCustomView);
	}
	/** The view, when there is one, is shown in the action bar's custom slot. */
	public static void setup(ActionBar actionBar, boolean showTitle, View customView) {
		if(customView != null)
			actionBar.setCustomView(customView);
		// With a null view the custom slot is switched off.
		setup(actionBar, showTitle, customView != null);
	}
	public static void setTitle(ActionBar actionBar, CharSequence title) {
		actionBar.setTitle(title);
	}
	/** Shows the sections as the action bar's list and opens the one picked. */
	public static void applyTheme(final Activity activity, ActionBar actionBar, final int index) {
		final String[] titles = activity.getResources().getStringArray(R.array.activity_000_titles);
		final String[] classNames = activity.getResources().getStringArray(R.array.activity_000_classes);
		// The adapter shows the titles, so a list position is also an index into titles and, as
		// far as it reaches, into classNames.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(actionBar.getThemedContext(), R.layout.sherlock_spinner_item, titles);
		adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				// Selecting the screen's own entry, which applyNavigation does at the end of
				// applyTheme, must not relaunch it. The length check guards a titles array longer
				// than the class array.
				if(position != index && position < classNames.length)
					ActivityLauncher.launch(activity, classNames[position], titles[position]);
				return true;
			}
		});
		// This selection must come after the callbacks are set and the list mode is on, or
		// applyNavigation's guard skips it.
		applyNavigation(actionBar, index);
	}
	/** Selects the screen's own entry again, e.g. when the user comes back to it. */
	public static void applyNavigation(ActionBar actionBar, int index) {
		// All three guards keep a -1 index, another navigation mode or a short list from reaching
		// setSelectedNavigationItem.
		if(index >= 0 && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST && index < actionBar.getNavigationItemCount())
			actionBar.setSelectedNavigationItem(index);
	}
	public static void inflateMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.common_options_menu, menu);
	}
	/** Handles the shared items; false for any other item. */
	public static boolean handleItem(Activity activity, MenuItem item) {
		if(item.getItemId() == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
