package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import teldedor.burundiradio.stubs.StubHost;

/** Radio76894 opened from the dashboard, its station list, player and track info. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
	private Radio76894 open() {
		Host.install();
		Host.media(60000);
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		dashboard.getListView().performItemClick(null, 3, 3);
		Radio76894 radio = Robolectric.buildActivity(Radio76894.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
		Host.run();
		return radio;
	}

	private AudioService tap(Radio76894 radio, int position) {
		radio.getListView().performItemClick(null, position, position);
		Host.run();
		return Host.service(AudioService.class);
	}

	private void click(Radio76894 radio, int id) {
		radio.findViewById(id).performClick();
		Host.run();
	}

	/** Long-presses a row and picks an entry of its context menu. */
	private void longPress(Radio76894 radio, int position, int entry) {
		ListView list = radio.getListView();
		list.getChildAt(position).performLongClick();
		shadowOf((AlertDialog)ShadowDialog.getLatestDialog()).clickOnItem(entry);
		Host.run();
	}

	private String text(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? ((TextView)view).getText().toString() : "";
	}

	/** Waits for the track info dialog the info task ends with. */
	private Dialog trackInfo(Radio76894 radio) throws InterruptedException {
		for(int i = 0; i < 250 && !radio.showingTrackInfo; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensFromTheDashboardWithItsStations() {
		ListView list = open().getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Stub Radio Two", ((TextView)list.getAdapter().getView(1, null, list).findViewById(R.id.row_title)).getText().toString());
	}

	@Test
	public void tappingAStationPlaysItsStream() {
		Radio76894 radio = open();
		radio.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		AudioService service = tap(radio, 1);
		assertEquals(PlaybackState.Playing, service.getState());
		ShadowToast.reset();
		radio.getListView().setSelection(0);
		radio.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.goto_current_track)));
		assertEquals(1, radio.getListView().getSelectedItemPosition());
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("http://127.0.0.1:8089/radio/stream2?sid=2", service.getCurrentItem().getUri());
		assertEquals(service.getNowPlayingText(), ((TextView)radio.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, radio.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void theStoredShuffleIsUsedAndTheModeBoxesGoOnFromTheModeInForce() {
		RuntimeEnvironment.getApplication().getSharedPreferences("teldedor.burundiradio.AudioActivity", Context.MODE_PRIVATE).edit()
			.putString("PLAYLIST_MODE", "SHUFFLE").commit();
		Radio76894 radio = open();
		assertEquals(ShuffleMode.SHUFFLE, radio.playlist.getShuffleMode());
		View box = new View(radio);
		box.setId(R.id.indicator_shuffle_box);
		radio.onClick(box);
		assertEquals(ShuffleMode.SEQUENTIAL, radio.playlist.getShuffleMode());
		box.setId(R.id.indicator_repeat_box);
		radio.onClick(box);
		radio.onClick(box);
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		radio.onClick(box);
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playPauseAndStopButtonsDriveThePlayer() {
		Radio76894 radio = open();
		AudioService service = tap(radio, 0);
		click(radio, R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
		click(radio, R.id.play);
		assertEquals(PlaybackState.Playing, service.getState());
		click(radio, R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void trackInfoShowsTheStationsLiveStatusOrOnlyTheTitleWhenItIsDown() throws Exception {
		StubHost.start();
		InputStream listener = new URL("http://127.0.0.1:8089/radio/stream1").openStream();
		listener.read(new byte[256]);
		Radio76894 radio = open();
		longPress(radio, 0, 0);
		Dialog dialog = trackInfo(radio);
		listener.close();
		String n = System.getProperty("line.separator");
		assertEquals("Stub Radio One" + n + n + "Stub Radio One - Morning Tones", text(dialog, R.id.title_text));
		assertEquals("Online" + n + "Listeners: 1 (1 unique)" + n + "Peak listeners: 1" + n + "Maximum listeners: 32" + n + "Bitrate: 128 kbps",
			text(dialog, R.id.shoutcast_text));
		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Robolectric's showDialog prepares a dialog only when it creates it.
		radio.removeDialog(2);

		radio.playlist = new PlaylistBuilder("Radio76894/down", "down").addTracks(new String[] {"http://127.0.0.1:9/radio/stream1"},
			new String[] {"Down"}, new String[] {""}, new String[] {"stream"}).build();
		longPress(radio, 0, 0);
		dialog = trackInfo(radio);
		assertEquals("Down", text(dialog, R.id.title_text));
		assertEquals("", text(dialog, R.id.shoutcast_text));
	}

	@Test
	public void longPressSharesTheStationAndTheOptionsStopIt() {
		Radio76894 radio = open();
		AudioService service = tap(radio, 0);
		longPress(radio, 0, 1);
		Intent shared = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("Listening to Stub Radio One http://127.0.0.1:8089/radio/stream1?sid=1", shared.getStringExtra(Intent.EXTRA_TEXT));
		radio.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.stop)));
		Host.run();
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void statusPageGivesItsSevenFieldsAndAnythingElseGivesEmpty() {
		StreamStats stats = StreamStats.parse("<html><body>3,1,5,32,2,128,Song, the &amp; one</body></html>");
		assertEquals("3 1 5 32 2 128 Song, the & one", stats.getCurrentListeners() + " " + stats.getStatus() + " " + stats.getPeakListeners() + " "
			+ stats.getMaxListeners() + " " + stats.getUniqueListeners() + " " + stats.getBitrate() + " " + stats.getDescription());
		assertEquals(0, StreamStats.parse("<body>0,0,0,32,0,0,</body>").getStatus());
		assertSame(StreamStats.empty(), StreamStats.parse("<body>3,1,5</body>"));
		assertSame(StreamStats.empty(), StreamStats.parse("ID3\u0003garbled,audio,bytes,1,2,3,4"));
		assertEquals("http://h:8000/7.html?sid=2", RemoteTrackInfoLoader.statusPage("http://h:8000/radio/b?sid=2"));
		assertEquals("http://h:8000/7.html", RemoteTrackInfoLoader.statusPage("http://h:8000/;stream.mp3"));
	}
}
