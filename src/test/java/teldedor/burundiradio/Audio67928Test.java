/*
 * Covers Audio67928, whose packaged sounds play through AudioService and can be shared or set as
 * ringtone, notification or alarm sound from the long-press menu. setUp installs Host, gives
 * tracks a 2000 ms length and opens the screen. contextItem sends a menu item whose group picks
 * the action and whose id picks the row. It returns whether the screen took the item, and unlike
 * the other helpers it does not run queued work itself.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screen of packaged sounds, with its ringtone, notification and alarm entries. */
@RunWith(RobolectricTestRunner.class)
public class Audio67928Test {
	private Audio67928 screen;

	@Before
	public void setUp() {
		Host.install();
		Host.media(2000);
		screen = Robolectric.buildActivity(Audio67928.class).setup().get();
		Host.run();
	}

	/** A long-press entry of the given group on the given row. */
	private boolean contextItem(int group, int row) {
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		return screen.onContextItemSelected(item);
	}

	@Test
	public void tappingATrackPlaysItAndTheControlsFollowTheService() {
		// Nothing plays yet, so the option shows the toast.
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		screen.getListView().performItemClick(null, 1, 1);
		Host.run();
		AudioService service = Host.service(AudioService.class);
		assertEquals(PlaybackState.Playing, service.getState());
		ShadowToast.reset();
		screen.getListView().setSelection(0);
		screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
		assertEquals(1, screen.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
		// Row 1 is "High chime" and row 0, reached by prev below, is "Low chime".
		assertEquals("High chime", ((TextView)screen.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

		screen.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

		screen.findViewById(R.id.prev).performClick();
		Host.run();
		assertEquals("Low chime", ((TextView)screen.findViewById(R.id.track_title)).getText().toString());

		// With no stored mode, one press gives ONE_TRACK, and the toast is the
		// repeating-current-song text.
		screen.findViewById(R.id.indicator_repeat_box).performClick();
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressSharesAndSetsTheSoundThatSetRingtoneServiceStores() throws Exception {
		// Group 4 on row 1 shares the track with the listening-to text.
		assertTrue(contextItem(4, 1));
		assertEquals(screen.getString(R.string.listening_to, "High chime"),
			shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

		// With external storage removed, setting a ringtone (group 1) is refused with a toast
		// naming the ringtone kind.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertTrue(contextItem(1, 0));
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.ringtone)),
			ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Group 3 sets row 0 as the alarm sound. Host.run lets the copy finish before the system
		// setting is read.
		assertTrue(contextItem(3, 0));
		Host.run();
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM);
		assertNotNull(alarm);
		InputStream sound = screen.getContentResolver().openInputStream(alarm);
		// The stored sound must have the asset's exact size. The check relies on available()
		// giving the whole length for this stream.
		assertEquals(screen.getAssets().openFd("Audio67928/chime_low.mp3").getLength(), sound.available());
		sound.close();

		String[] one = { "Live" };
		// Replaces the screen's playlist with one live stream, so the notification entry (group 2)
		// on row 0 meets a stream.
		screen.playlist = new PlaylistBuilder("live", "live").addTracks(new String[] { "http://127.0.0.1:8089/radio/stream1" }, one, one, new String[] { "stream" }).build();
		assertTrue(contextItem(2, 0));
		assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.notification_sound)),
			ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackInfoReadsTheAssetsTags() throws Exception {
		Host.tags("Audio67928/chime_high.mp3", "Stub Band", "Chimes", "2014");
		assertTrue(contextItem(6, 1));
		// The tags are read in the background while a ProgressDialog shows. The loop idles the
		// main looper for up to about 2 s (100 tries of 20 ms) until another dialog replaces it.
		for(int i = 0; i < 100 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Chimes", ((TextView)dialog.findViewById(R.id.album_text)).getText().toString());
		assertEquals("High chime", ((TextView)dialog.findViewById(R.id.title_text)).getText().toString());
	}
}
