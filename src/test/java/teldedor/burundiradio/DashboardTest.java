/*
 * Starts Dashboard_000 and checks its list against two parallel arrays. activity_000_titles gives
 * the rows, and activity_000_classes gives the screen each row starts. The tests also check
 * ActivityLauncher's handling of an unknown class, ThemeHelper's index and name lookups, and the
 * About dialog. start() idles the main looper after setup, so work posted during creation has run
 * before anything is asserted.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private Dashboard_000 start() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// Without this idle, anything the activity posted during setup would still be pending when
		// the test reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return dashboard;
	}

	@Test
	public void showsOneRowPerSectionWithItsIconAndTheAppTitle() throws Exception {
		Dashboard_000 dashboard = start();
		String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		ListView list = dashboard.getListView();
		assertEquals(titles.length, list.getAdapter().getCount());
		// Row 2 is built fresh as a TextView; its left compound drawable (index 0) is the section
		// icon.
		TextView row = (TextView)list.getAdapter().getView(2, null, list);
		assertEquals(titles[2], row.getText().toString());
		// The icon is set later than the text, so the loop polls at most 50 times at 20 ms (about
		// 1 s), idling the main looper each time to apply posted results. If the icon is still
		// missing, the assert below fails.
		for(int i = 0; i < 50 && row.getCompoundDrawables()[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(row.getCompoundDrawables()[0]);
		assertEquals(dashboard.getString(R.string.app_name), dashboard.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void tappingARowStartsTheScreenNamedAtItsPosition() {
		Dashboard_000 dashboard = start();
		String[] classNames = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		ListView list = dashboard.getListView();
		for(int position = 0; position < classNames.length; position++) {
			// No row view is needed: the position doubles as the id.
			list.performItemClick(null, position, position);
			// getNextStartedActivity removes the intent it returns, so each iteration sees only
			// the start caused by its own click.
			assertEquals(classNames[position], shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aClassNameNotInTheAppShowsAToastAndAScreenFindsItsOwnIndex() {
		Dashboard_000 dashboard = start();
		// The class name is not in the app, so nothing is started; instead a toast shows
		// screen_not_available formatted with the given title.
		ActivityLauncher.launch(dashboard, "teldedor.burundiradio.Missing", "Missing");
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals(dashboard.getString(R.string.screen_not_available, "Missing"), ShadowToast.getTextOfLatestToast());
		// The dashboard is not one of the listed screens, so its own index is -1. Radio76894 sits
		// at index 3 of the class array, and an index of -1 yields the app name.
		assertEquals(-1, ThemeHelper.getSelectedIndex(dashboard));
		assertEquals(3, ThemeHelper.getIndex(dashboard, Radio76894.class.getName()));
		assertEquals(dashboard.getString(R.string.app_name), ThemeHelper.getAppName(dashboard, -1));
	}

	@Test
	public void theSharedAboutItemShowsDialogZeroWithNameAndVersion() {
		Dashboard_000 dashboard = start();
		// The Robolectric menu item is wrapped in MenuItemWrapper because that is the item type
		// this handler is given. A true result means the About item was handled.
		assertTrue(dashboard.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new RoboMenuItem(R.id.about))));
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		// The expected message is about_text filled with the app name and version "1.0".
		assertEquals(dashboard.getString(R.string.about_text, dashboard.getString(R.string.app_name), "1.0"),
			shadowOf(dialog).getMessage().toString());
	}
}
