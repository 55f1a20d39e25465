/*
 * Plays a three-item asset playlist through AudioService by starting intents with a track index,
 * which Host delivers to one shared service instance. Each track lasts 2000 ms. The tests then
 * check the playlist's current index, the service state and the last broadcast. setUp must call
 * Host.install before Host.service, so every test gets a newly created service.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's rules: what follows a track's end, previous at the first track, a broken item. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Used both to start the service intents and, through its shadow, to read the broadcasts the
	 * service sent.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		Host.install();
		// Every source reports 2000 ms, so the 2100 ms idle in playToEnd always passes a track's
		// end.
		Host.media(2000);
		service = Host.service(AudioService.class);
		// The four arrays run in parallel: files, titles, descriptions and types. The failure test
		// expects item 1 ("Missing") not to prepare.
		playlist = new PlaylistBuilder("Audio49723/test", "test").addTracks(new String[] {"tone_a.mp3", "missing.mp3", "tone_e.mp3"},
				new String[] {"A", "Missing", "E"}, new String[] {"", "", ""}, new String[] {"asset", "asset", "asset"}).build();
		// The playlist goes to the same cached instance that send's intents reach, because
		// Host.service returns that instance on every call.
		service.setPlaylist(playlist);
	}

	private void send(String action, int index) {
		// Host.run delivers the intent and idles the loopers, so the service's state has settled
		// when send returns.
		app.startService(new Intent(action, null, app, AudioService.class).putExtra("teldedor.burundiradio.extra.TRACK_INDEX", index));
		Host.run();
	}

	private void playToEnd(int index) {
		send(service.getPlayAction(), index);
		// Advancing the main looper past the 2000 ms duration fires completion; the following run
		// delivers whatever the completion started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		Host.run();
	}

	@Test
	public void trackEndFollowsRepeatMode() {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		playToEnd(0);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Index 2 is the last track, so ALL_TRACKS wraps to index 0 and title "A"; under OFF the
		// same end stops and leaves index 2.
		playToEnd(2);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("A", service.getNowPlayingText());
		assertEquals(PlaybackState.Playing, service.getState());

		service.setRepeatMode(RepeatMode.OFF);
		playToEnd(2);
		assertEquals(2, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void previousAtFirstTrackStartsItAgain() {
		send(service.getPlayAction(), 0);
		// 1500 ms into the first track; previous there restarts it at position 0 instead of moving
		// back.
		service.seekTo(1500);
		send(service.getPreviousAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(0, service.getPosition());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void itemThatFailsToPrepareStopsWithError() {
		send(service.getPlayAction(), 1);
		assertEquals(PlaybackState.Stopped, service.getState());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest broadcast is checked, so earlier ones from the same play do not matter.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("teldedor.burundiradio.broadcast.ERROR", last.getAction());
		assertEquals("Unable to play Missing", last.getStringExtra("teldedor.burundiradio.extra.ERROR_MESSAGE"));
	}
}
