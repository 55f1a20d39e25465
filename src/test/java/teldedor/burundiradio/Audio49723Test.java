/*
 * Opens Audio49723 the way a user does, by tapping dashboard row 0 and starting the intent it
 * produces. It then drives the screen through its views, options and context items and checks both
 * the views and AudioService's state. The setup runs before each test: Host.install,
 * Host.media(2000), a stored ALL_TRACKS repeat mode, then the screen. Every helper calls Host.run
 * after acting, so queued work is done before the asserts.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of Audio49723, opened from the dashboard and played through AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Audio49723Test {
	private Audio49723 screen;
	private AudioService service;

	@Before
	public void open() {
		Host.install();
		// The 2000 is what the 0:02 total and the 2100 ms wait in
		// tappedTrackPlaysAndTheNextFollowsAtItsEnd build on.
		Host.media(2000);
		// Stored before the screen opens, so the screen starts in ALL_TRACKS. That gives the
		// repeat_all indicator and makes the last track wrap to the first.
		RuntimeEnvironment.getApplication().getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE).edit()
				.putString("REPEAT_MODE", "ALL_TRACKS").commit();
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		dashboard.getListView().performItemClick(null, 0, 0);
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		screen = (Audio49723) Robolectric.buildActivity(Audio49723.class, intent).setup().get();
		Host.run();
		// Taken after Host.run, once the screen has started and bound the service.
		service = Host.service(AudioService.class);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int indicator(int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void tapTrack(int position) {
		ListView list = screen.getListView();
		// A real row view goes to performItemClick, with the position also used as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Host.run();
	}

	private void click(int id) {
		screen.findViewById(id).performClick();
		Host.run();
	}

	private boolean option(int id) {
		// The screen takes ActionBarSherlock menu items, so the Robolectric item is wrapped.
		boolean consumed = screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
		Host.run();
		return consumed;
	}

	/**
	 * The group picks the action and the item id is the row. In these tests group 6 opens track
	 * info and group 4 shares.
	 */
	private void contextItem(int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		screen.onContextItemSelected(item);
		Host.run();
	}

	@Test
	public void listsTheTracksAndShowsTheStoredModes() {
		ListView list = screen.getListView();
		// The rows are Tone A, Tone C and Tone E, so position 1 is Tone C and position 2, tapped
		// later, is Tone E.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Tone C", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
		// No PLAYLIST_MODE is stored, so shuffle starts off.
		assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
	}

	@Test
	public void tappedTrackPlaysAndTheNextFollowsAtItsEnd() {
		tapTrack(2);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Tone E", text(R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
		// 2000 ms shown by TimeFormat.format is "0:02".
		assertEquals("0:02", text(R.id.time_total));

		// 2100 ms passes the 2000 ms track end. With ALL_TRACKS, the last row, Tone E, goes on to
		// row 0, Tone A.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Host.run();
		assertEquals("Tone A", text(R.id.track_title));
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void buttonsAndSeekBarDriveThePlayer() {
		tapTrack(0);
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		click(R.id.play);
		assertEquals(PlaybackState.Playing, service.getState());
		// Next from Tone A is Tone C, and prev goes back to Tone A.
		click(R.id.next);
		assertEquals("Tone C", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Tone A", text(R.id.track_title));

		SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
		// fromUser true is what makes the change count as a seek. 1500 ms becomes "0:01" because
		// format drops the half second.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
		Host.run();
		assertEquals(1500, service.getPosition());
		assertEquals("0:01", text(R.id.time_current));
	}

	@Test
	public void modeBoxesAndSubmenusChangeAndStoreTheModes() {
		SharedPreferences modes = screen.getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE);
		// Each box press changes one mode, shows a toast and stores the new value under the same
		// preferences name the setup wrote.
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", modes.getString("PLAYLIST_MODE", null));
		assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));

		// From the stored ALL_TRACKS, one press gives OFF.
		click(R.id.indicator_repeat_box);
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
		assertEquals("OFF", modes.getString("REPEAT_MODE", null));
		assertEquals(R.drawable.ic_indicator_repeat_off, indicator(R.id.indicator_repeat));

		// The submenu items set a mode directly, whatever the current one.
		option(R.id.repeat_mode_single);
		option(R.id.shuffle_mode_off);
		assertEquals("ONE_TRACK", modes.getString("REPEAT_MODE", null));
		assertEquals("SEQUENTIAL", modes.getString("PLAYLIST_MODE", null));
		assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
	}

	@Test
	public void trackInfoShowsTheTagsAndShareSendsTheTrack() throws Exception {
		// Gives tone_c.mp3 the tags the dialog must show. Row 1 of the list is that file.
		Host.tags("Audio49723/tone_c.mp3", "The Artist", "The Album", "2020");
		contextItem(6, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The tags are read off the main thread, so this polls for up to about 2 s (100 tries of
		// 20 ms), running queued work each time, until the dialog with the tag fields is the
		// latest.
		for (int i = 0; i < 100 && dialog.findViewById(R.id.artist_text) == null; i++) {
			Thread.sleep(20);
			Host.run();
			dialog = ShadowDialog.getLatestDialog();
		}
		assertEquals("Tone C", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
		assertEquals("The Artist", ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("The Album", ((TextView) dialog.findViewById(R.id.album_text)).getText().toString());
		assertEquals("2020", ((TextView) dialog.findViewById(R.id.year_text)).getText().toString());

		// Sharing row 1 sends a text made from the track's title.
		contextItem(4, 1);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Tone C", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsGoToCurrentTrackShareNowPlayingAndStop() {
		option(R.id.goto_current_track);
		// Nothing has played yet, so the option can only show the toast.
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapTrack(2);
		// Clears earlier toasts, so the count of 0 below proves this call showed none.
		ShadowToast.reset();
		// The selection is moved away first, so the later check shows the option moved it back to
		// the playing row 2.
		screen.getListView().setSelection(0);
		option(R.id.goto_current_track);
		assertEquals(2, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
		option(R.id.share);
		assertEquals("Listening to Tone E", shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		option(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}
}
