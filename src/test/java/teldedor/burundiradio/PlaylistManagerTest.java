/*
 * Tests the two playlist managers through started intents and broadcasts, as well as
 * PlaylistBuilder and Playlist directly. intent() builds the action from the screen name, Host.run
 * delivers it, and broadcasts() reduces what the manager sent to short strings for comparison.
 * Tests that fetch a feed start StubHost first. The managers' current playlists live in static
 * setters and getters, so each test sets what it needs before starting an intent.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teldedor.burundiradio.stubs.StubHost;

/** The playlist managers as the screens start them: intents in, broadcasts out. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Prefix shared by the request extras and the STATUS extra of the managers' broadcasts.
	 */
	private static final String EXTRA = "teldedor.burundiradio.PlaylistManager.extra.";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Fresh manager instances for each test, so no queued work carries over.
		Host.install();
	}

	private Intent intent(String screen, String action) {
		// Podcast10021 goes to its own manager and every other screen goes to Audio49723's. The
		// file name is built from the screen, e.g. "Audio49723_playlist.json", the file the tests
		// look for with getFileStreamPath.
		Class<?> manager = screen.equals("Podcast10021") ? Podcast10021_PlaylistManager.class : Audio49723_PlaylistManager.class;
		return new Intent("teldedor.burundiradio." + screen + ".PlaylistManager.action." + action, null, app, manager)
			.putExtra(EXTRA + "FILENAME", screen + "_playlist.json");
	}

	/** The actions (last part) and STATUS extras of the manager's broadcasts since the last call. */
	private List<String> broadcasts() {
		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			String status = intent.getStringExtra(EXTRA + "STATUS");
			// Keeps only the text after the last dot and appends the status if one exists. For
			// example, an action ending in ".PLAYLIST_NOT_LOADED" with STATUS "NOT_FOUND" becomes
			// "PLAYLIST_NOT_LOADED NOT_FOUND".
			sent.add(intent.getAction().replaceAll(".*\\.", "") + (status == null ? "" : " " + status));
		}
		// Clearing means each call reports only what was sent since the previous call.
		shadowOf(app).clearBroadcastIntents();
		return sent;
	}

	private Playlist build(String screen, int files, int titles, int descriptions, int types) {
		// The name is "screen/playlist"; the folder comes back as the part before the slash, as
		// the first test asserts.
		return new PlaylistBuilder(app).setName(screen + "/playlist").setTracks(app, files, titles, descriptions, types).build();
	}

	@Test
	public void aNonFeedPlaylistIsBuiltFromItsFourArrays() {
		// Podcast10021's arrays can be expanded and Audio49723's cannot, so Audio49723's playlist
		// is built directly from its four arrays.
		assertFalse(Playlist.isExpandable(app, R.array.Audio49723_track_types, R.array.Audio49723_track_files));
		assertTrue(Playlist.isExpandable(app, R.array.Podcast10021_track_types, R.array.Podcast10021_track_files));
		Playlist playlist = build("Audio49723", R.array.Audio49723_track_files, R.array.Audio49723_track_titles,
			R.array.Audio49723_track_descriptions, R.array.Audio49723_track_types);
		assertEquals(3, playlist.size());
		assertEquals("Audio49723", playlist.getFolder());
		assertEquals("tone_c.mp3", playlist.getItem(1).getUri());
		assertEquals("Tone C", playlist.getItem(1).getTitle());
		assertTrue(playlist.getItem(1).isAsset());
	}

	@Test
	public void expandFetchesTheFeedBroadcastsAndSavesIt() throws Exception {
		StubHost.start();
		// EXPAND works on the manager's current playlist, so an empty one named for the screen is
		// set first.
		Podcast10021_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setName("Podcast10021/playlist").build());
		app.startService(intent("Podcast10021", "EXPAND")
			.putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast10021_track_files)
			.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast10021_track_titles)
			.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast10021_track_descriptions)
			.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast10021_track_types)
			.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		Host.run();
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", broadcasts().toString());
		Playlist expanded = Podcast10021_PlaylistManager.getCurrentPlaylist();
		// the feed's first item has no enclosure, so it is left out
		assertEquals(2, expanded.size());
		AudioItem episode = expanded.getItem(0);
		assertEquals("Interview", episode.getTitle());
		assertEquals("An interview <b>in studio</b>.", episode.getDescription());
		assertEquals("http://127.0.0.1:8089/podcast10021/episode1.mp3", episode.getUri());
		assertEquals(3, episode.getDuration());
		// Only checked for being parseable by DateParser, not for a particular value.
		assertNotNull(DateParser.parse(episode.getDate()));
		// SAVE_AFTER_EXPANDING wrote the file named by the FILENAME extra, right after the
		// PLAYLIST_SAVED broadcast.
		assertTrue(app.getFileStreamPath("Podcast10021_playlist.json").exists());
	}

	@Test
	public void anExpandAfterACancelIsReportedOnceAsCancelled() {
		Podcast10021_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setName("Podcast10021/playlist").build());
		// Both intents are queued before run delivers them in order. The EXPAND that follows the
		// CANCEL yields a single ERROR broadcast, and the status is stored where getStoredStatus
		// can read it back.
		app.startService(intent("Podcast10021", "CANCEL"));
		app.startService(intent("Podcast10021", "EXPAND"));
		Host.run();
		assertEquals("[ERROR CANCELLED_EXPANDING]", broadcasts().toString());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Podcast10021_PlaylistManager.getStoredStatus(app));
	}

	@Test
	public void aFeedThatCantBeFetchedExpandsToNothing() throws Exception {
		StubHost.start();
		String[] one = { "x" };
		// StubHost does not serve this feed, so build returns null rather than an empty playlist.
		assertNull(new PlaylistBuilder("Podcast10021/playlist", "Podcast10021/playlist")
			.addTracks(new String[] { "http://127.0.0.1:8089/missing.xml" }, one, one, new String[] { "feed" }).build());
	}

	@Test
	public void saveWritesWhatALaterLoadReadsBackUntilItIsTooOld() throws Exception {
		// Nothing has been saved yet in this test, so the load reports NOT_FOUND.
		app.startService(intent("Audio49723", "LOAD"));
		Host.run();
		assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", broadcasts().toString());

		Playlist saved = build("Audio49723", R.array.Audio49723_track_files, R.array.Audio49723_track_titles,
			R.array.Audio49723_track_descriptions, R.array.Audio49723_track_types);
		// The current index is saved too, so the loaded copy comes back with "Tone E", item 2, as
		// current.
		saved.setCurrentIndex(2);
		Audio49723_PlaylistManager.setPlaylist(saved);
		// SAVE and LOAD are queued together and delivered in order, so the load reads the file
		// just written.
		app.startService(intent("Audio49723", "SAVE"));
		app.startService(intent("Audio49723", "LOAD"));
		Host.run();
		assertEquals("[PLAYLIST_SAVED, PLAYLIST_LOADED]", broadcasts().toString());
		Playlist loaded = Audio49723_PlaylistManager.getPlaylist();
		// A new object whose tracks and order match the saved one.
		assertNotSame(saved, loaded);
		assertTrue(loaded.isSamePlaylist(saved) && loaded.hasSameOrder(saved));
		assertEquals("Tone E", loaded.getCurrentItem().getTitle());

		// The 5 ms sleep makes the file older than the 1 ms MAX_AGE below, so the load reports
		// STALE.
		Thread.sleep(5);
		app.startService(intent("Audio49723", "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		Host.run();
		assertEquals("[PLAYLIST_NOT_LOADED STALE]", broadcasts().toString());
	}

	@Test
	public void aPlaylistBuiltWithShuffleComesOutShuffled() {
		String[] files = new String[30];
		String[] types = new String[30];
		for (int i = 0; i < files.length; i++) {
			files[i] = "track" + i + ".mp3";
			types[i] = "asset";
		}
		// The file names double as titles and descriptions because only the order is compared.
		Playlist playlist = new PlaylistBuilder("Audio49723/playlist", "Audio49723/playlist").setShuffleMode(ShuffleMode.SHUFFLE)
			.addTracks(files, files, files, types).build();
		// a shuffle leaves 30 tracks in the order of the arrays once in 30! (about 10^32) times
		assertFalse(playlist.order.equals(playlist.items));
	}

	@Test
	public void shuffleKeepsTheCurrentTrackAndRepeatDecidesTheEnd() {
		Playlist playlist = build("Audio49723", R.array.Audio49723_track_files, R.array.Audio49723_track_titles,
			R.array.Audio49723_track_descriptions, R.array.Audio49723_track_types);
		playlist.setCurrentIndex(1);
		AudioItem current = playlist.getCurrentItem();
		playlist.setShuffleMode(ShuffleMode.SHUFFLE);
		// Shuffling reorders the tracks but keeps the same item current.
		playlist.shuffle();
		assertSame(current, playlist.getCurrentItem());

		playlist.setShuffleMode(ShuffleMode.SEQUENTIAL);
		playlist.setCurrentIndex(2);
		// At the last index, with the playlist's default repeat mode, a completed track has no
		// next: false is returned and the index stays 2.
		assertFalse(playlist.moveToNext(SkipReason.COMPLETED));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats the same index; ALL_TRACKS with a manual skip wraps from 2 to 0.
		assertTrue(playlist.moveToNext(SkipReason.COMPLETED));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(playlist.moveToNext(SkipReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
	}
}
