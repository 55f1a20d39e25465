/*
 * Runs the Podcast10015 list and episode activities against the feed StubHost serves, with Host
 * running the services and every media source lasting 5000 ms. Helpers open the list, tap a row
 * and build the episode screen from the intent the list started, pick options and context menu
 * items, and always follow with Host.run so broadcasts and service state have settled. Tests that
 * wait on downloads use Host.await, because run() does not wait for those threads.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import teldedor.burundiradio.stubs.StubHost;

/** The podcast list and episode screens, joined as the app joins them, on the stub host's feed. */
@RunWith(RobolectricTestRunner.class)
public class Podcast10015Test {
	@Before
	public void setUp() throws Exception {
		Host.install();
		Host.media(5000);
		StubHost.start();
		// Reports external storage as mounted, for code that checks it before writing downloads.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	private Podcast10015 openList() {
		Podcast10015 list = Robolectric.buildActivity(Podcast10015.class).setup().get();
		// Setup has run the lifecycle; run then delivers the list's intents to its playlist
		// manager and lets its replies update the list.
		Host.run();
		return list;
	}

	private String rowText(Podcast10015 list, int position, int id) {
		ListView view = list.getListView();
		// Builds a fresh row view on every call, so it reflects the adapter's current data.
		return ((TextView)view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	/** Taps a row and opens the episode screen with the intent the list started. */
	private Podcast10015_Episode openEpisode(Podcast10015 list, int position) {
		list.getListView().performItemClick(null, position, position);
		// getNextStartedActivity removes the intent it returns, so later checks see only later
		// starts.
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast10015_Episode.class.getName(), intent.getComponent().getClassName());
		Podcast10015_Episode episode = Robolectric.buildActivity(Podcast10015_Episode.class, intent).setup().get();
		Host.run();
		return episode;
	}

	private String text(android.app.Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private boolean option(android.app.Activity activity, int id) {
		MenuItemWrapper item = new MenuItemWrapper(new RoboMenuItem(id));
		// Only these two activity types are handled; each is cast to call its own
		// onOptionsItemSelected.
		boolean handled = activity instanceof Podcast10015 ? ((Podcast10015)activity).onOptionsItemSelected(item) : ((Podcast10015_Episode)activity).onOptionsItemSelected(item);
		Host.run();
		return handled;
	}

	/** The titles of the list's context menu for a row; selects the one titled select, if given. */
	private List<String> longPress(Podcast10015 list, int position, String select) {
		ContextMenu menu = new ContextMenuBuilder(list);
		// No row view is needed: the position is used as both position and id.
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, position));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			// A matching item is selected while titles are being collected, so the list returned
			// is the menu as built before the selection.
			if (menu.getItem(i).getTitle().toString().equals(select)) {
				list.onContextItemSelected(menu.getItem(i));
				Host.run();
			}
		}
		return titles;
	}

	@Test
	public void theListFetchesTheFeedSavesItReloadsItAndRefreshes() {
		Podcast10015 list = openList();
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals("Episode 1: Welcome", rowText(list, 0, R.id.episode_title));
		assertTrue(rowText(list, 0, R.id.episode_date).contains("2014"));
		assertTrue(list.getFileStreamPath("Podcast10015_playlist.json").exists());
		// Clears the first open's replies. A second list then loads the saved file instead of
		// fetching, and refresh asks the manager to expand again.
		managerReplies(list);
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), managerReplies(openList()));
		assertTrue(option(list, R.id.refresh));
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED"), managerReplies(list));
		assertEquals(2, list.getListView().getAdapter().getCount());
	}

	/** The list manager's replies (but saves) since the last call. */
	private List<String> managerReplies(Podcast10015 list) {
		List<String> replies = new ArrayList<String>();
		for (Intent intent : shadowOf(list.getApplication()).getBroadcastIntents()) {
			// Removes this manager's prefix. Actions that still contain a dot come from other
			// senders and, like saves, are left out.
			String action = intent.getAction().replace("teldedor.burundiradio.Podcast10015.PlaylistManager.broadcast.", "");
			if (!action.contains(".") && !action.equals("PLAYLIST_SAVED")) {
				replies.add(action);
			}
		}
		shadowOf(list.getApplication()).clearBroadcastIntents();
		return replies;
	}

	@Test
	public void anEpisodeShowsAndStreams() {
		Podcast10015 list = openList();
		Podcast10015_Episode episode = openEpisode(list, 1);
		assertEquals("Episode 2: News", text(episode, R.id.title_text));
		// Row 1 is the second of the feed's two episodes.
		assertEquals("2 of 2", text(episode, R.id.track_text));
		assertEquals("The second episode.", text(episode, R.id.description_text));
		assertEquals("0:02", text(episode, R.id.time_total));
		episode.findViewById(R.id.play).performClick();
		Host.run();
		AudioService service = Host.service(AudioService.class);
		assertTrue(service.isPlaying());
		assertEquals("http://127.0.0.1:8089/podcast10015/episode2.mp3", service.getCurrentItem().getUri());
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals(View.VISIBLE, episode.findViewById(R.id.pause).getVisibility());
		episode.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals("Paused", text(episode, R.id.status_text));
		episode.findViewById(R.id.play).performClick();
		Host.run();
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals("Streaming", rowText(list, 1, R.id.episode_status));
		SeekBar bar = (SeekBar)episode.findViewById(R.id.seekbar);
		// Calls the listener directly with fromUser true, as a drag would. 1500 ms is shown as
		// "0:01".
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		Host.run();
		assertEquals(1500, service.getPosition());
		assertEquals("0:01", text(episode, R.id.time_current));
		// Rewind takes the position back to 0.
		assertTrue(option(episode, R.id.rewind));
		assertEquals(0, service.getPosition());
		assertTrue(option(episode, R.id.stop));
		assertTrue(service.isStopped());
		assertEquals("", text(episode, R.id.status_text));
		assertEquals("Stopped", rowText(list, 1, R.id.episode_status));
	}

	@Test
	public void inDownloadModeAnEpisodeDownloadsThenPlaysFromTheFile() throws Exception {
		// commit is synchronous, so the DOWNLOAD setting is in place before the list opens and
		// play downloads first.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("playerType", "DOWNLOAD").commit();
		Podcast10015 list = openList();
		Podcast10015_Episode episode = openEpisode(list, 0);
		episode.findViewById(R.id.play).performClick();
		Host.run();
		AudioCacheService cache = Host.service(AudioCacheService.class);
		String uri = "http://127.0.0.1:8089/podcast10015/episode1.mp3";
		// The download runs on a thread that run() does not wait for, so the test polls until
		// playback starts from the local file.
		Host.await(() -> Host.service(AudioService.class).isPlaying());
		assertTrue(cache.hasLocalFile(uri));
		AudioService service = Host.service(AudioService.class);
		assertTrue(service.isPlayingLocalFile());
		assertEquals("Playing", text(episode, R.id.status_text));
		assertEquals(3, ((ProgressBar)episode.findViewById(R.id.download_progress)).getMax());
		assertEquals("Playing", rowText(list, 0, R.id.episode_status));
		// While the episode plays, its menu offers Pause. Choosing "Delete the download" removes
		// the cached file, which the test waits for.
		assertTrue(longPress(list, 0, "Delete the download").contains("Pause"));
		Host.await(() -> !cache.hasLocalFile(uri));
		assertEquals("The downloaded file was deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedDownloadLeavesTheCacheServicesReasonOnTheEpisode() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("playerType", "DOWNLOAD").commit();
		// A single-track playlist is set directly; StubHost does not serve its file, so the
		// download fails.
		Podcast10015_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Podcast10015/missing", "missing").addTracks(
			new String[] {"http://127.0.0.1:8089/podcast10015/missing.mp3"}, new String[] {"Missing"}, new String[] {""}, new String[] {"file"}).build());
		// The episode screen is built without the list, with TRACK_INDEX 0 supplied directly.
		Podcast10015_Episode episode = Robolectric.buildActivity(Podcast10015_Episode.class, new Intent().putExtra("TRACK_INDEX", 0)).setup().get();
		Host.run();
		episode.findViewById(R.id.play).performClick();
		// Waits, 10 s at most, until the status shows the cache service's error text.
		Host.await(() -> text(episode, R.id.status_text).equals("Error: http://127.0.0.1:8089/podcast10015/missing.mp3: 404 Not Found"));
	}

	@Test
	public void theRepeatBoxGoesOnFromTheModeInForce() {
		Podcast10015 list = openList();
		View box = new View(list);
		box.setId(R.id.indicator_repeat_box);
		// Each click advances from whichever mode is in force: two clicks reach ALL_TRACKS, and
		// the third goes on to OFF.
		list.onClick(box);
		list.onClick(box);
		assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
		list.onClick(box);
		assertEquals(RepeatMode.OFF, list.playlist.getRepeatMode());
	}

	@Test
	public void anEpisodeOpenedWithoutATrackIndexShowsNoEpisode() {
		openList();
		// The list is open so a playlist exists, but the intent has no TRACK_INDEX, so no episode
		// is shown and the play button's menu starts with Play.
		Podcast10015_Episode episode = Robolectric.buildActivity(Podcast10015_Episode.class, new Intent()).setup().get();
		Host.run();
		assertEquals("", text(episode, R.id.title_text));
		ContextMenu menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.play), null);
		assertEquals("Play", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void longPressingAnEpisodeOffersWhatItsStateAllows() {
		Podcast10015 list = openList();
		// An idle episode offers only Stream and Share; choosing Stream starts the service on
		// track 1.
		assertEquals(Arrays.asList("Stream", "Share"), longPress(list, 1, "Stream"));
		AudioService service = Host.service(AudioService.class);
		assertEquals(1, service.getTrackIndex());
		assertTrue(service.isPlaying());
		List<String> offered = longPress(list, 1, "Pause");
		// While playing, Stream gives way to Pause and Stop.
		assertTrue(offered.containsAll(Arrays.asList("Pause", "Stop", "Share")) && !offered.contains("Stream"));
		assertTrue(service.isPaused());
		longPress(list, 1, "Stop");
		assertTrue(service.isStopped());
		longPress(list, 0, "Share");
		// Share starts an activity whose EXTRA_TEXT contains the episode's title.
		Intent shared = shadowOf(list).getNextStartedActivity();
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("Episode 1: Welcome"));
	}

	@Test
	public void theOptionsGoToTheCurrentTrackOpenThePreferencesAndStop() {
		Podcast10015 list = openList();
		longPress(list, 1, "Stream");
		assertTrue(option(list, R.id.goto_current_track));
		// Goes to the episode screen with the playing track's index, 1, set by the Stream choice
		// above.
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
		assertTrue(option(list, R.id.preferences));
		Intent preferences = shadowOf(list).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), preferences.getComponent().getClassName());
		PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, preferences).setup().get();
		// The first preference is playerType, the key the download tests set.
		assertEquals("playerType", screen.getPreferenceScreen().getPreference(0).getKey());
		assertTrue(option(list, R.id.stop));
		assertTrue(Host.service(AudioService.class).isStopped());
	}
}
