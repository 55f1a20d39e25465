/*
 * Checks how Audio49735 gets its list from the feed served by StubHost. A first start expands the
 * feed, saves it as Audio49735_playlist.json and broadcasts PLAYLIST_EXPANDED. A later start only
 * loads the file. Refresh expands the feed again. broadcasts turns the sent intents into their
 * last action parts and clears them, so each call sees only what was sent since the previous call.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import teldedor.burundiradio.stubs.StubHost;

/** The music feed screen: its list comes from the stub host's feed, through its playlist manager. */
@RunWith(RobolectricTestRunner.class)
public class Audio49735Test {
	private final Application app = RuntimeEnvironment.getApplication();

	private List<String> broadcasts() {
		List<String> sent = new ArrayList<String>();
		for(Intent intent : shadowOf(app).getBroadcastIntents())
			sent.add(intent.getAction().replaceAll(".*\\.", ""));
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	@Test
	public void opensByExpandingTheFeedThenLoadsTheSavedFileAndRefreshExpandsAgain() throws Exception {
		StubHost.start();
		Host.install();
		ActivityController<Audio49735> controller = Robolectric.buildActivity(Audio49735.class).setup();
		Host.run();
		Audio49735 screen = controller.get();
		assertEquals(3, screen.getListAdapter().getCount());
		assertEquals("Song One", ((AudioItem)screen.getListAdapter().getItem(0)).getTitle());
		// The file's existence is what sends the later start down the load path.
		assertTrue(app.getFileStreamPath("Audio49735_playlist.json").exists());
		assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));

		// Go to current track: a toast while nothing plays, then the playing last row is selected
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		// Gives tracks a length before one is played.
		Host.media(2000);
		screen.getListView().performItemClick(null, 2, 2);
		Host.run();
		ShadowToast.reset();
		screen.getListView().setSelection(0);
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());

		// Destroying the screen, then draining the broadcasts, leaves only the second start's
		// broadcasts to check.
		controller.pause().stop().destroy();
		Host.run();
		broadcasts();
		screen = Robolectric.buildActivity(Audio49735.class).setup().get();
		Host.run();
		List<String> sent = broadcasts();
		// The list is printed if the check fails.
		assertTrue(sent.toString(), sent.contains("PLAYLIST_LOADED") && !sent.contains("PLAYLIST_EXPANDED"));
		assertEquals(3, screen.getListAdapter().getCount());

		// Refresh, in the action bar at the default 320 dp, expands the feed again with its spinner
		// shown there until it is done
		screen.findViewById(R.id.refresh).performClick();
		// Right after the click, before Host.run, the refresh view is a ProgressBar under the same
		// id.
		assertTrue(screen.findViewById(R.id.refresh) instanceof ProgressBar && screen.findViewById(R.id.refresh).isShown());
		Host.run();
		// After the work is done, the button is back in place of the spinner.
		assertFalse(screen.findViewById(R.id.refresh) instanceof ProgressBar);
		assertTrue(broadcasts().contains("PLAYLIST_EXPANDED"));
		assertEquals(3, screen.getListAdapter().getCount());
	}

	@Test
	public void aFreshStartExpandsWithTheStoredModesAndTheScreenAsOwner() throws Exception {
		StubHost.start();
		Host.install();
		// Stored before the screen's first start, so the expanded playlist must pick them up.
		app.getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE).edit()
			.putString("PLAYLIST_MODE", "SHUFFLE").putString("REPEAT_MODE", "ALL_TRACKS").commit();
		Robolectric.buildActivity(Audio49735.class).setup();
		Host.run();
		// Reads back what was saved rather than asking the screen, so the test covers what reaches
		// the file.
		PlaylistStorage storage = new PlaylistStorage();
		storage.load(app, "Audio49735_playlist.json");
		Playlist saved = storage.getPlaylist(app);
		assertEquals(Audio49735.class.getName(), saved.owner);
		assertEquals(ShuffleMode.SHUFFLE, saved.getShuffleMode());
		assertEquals(RepeatMode.ALL_TRACKS, saved.getRepeatMode());
	}
}
