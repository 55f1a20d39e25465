package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import teldedor.burundiradio.stubs.StubHost;

/** The second podcast's list and episode screens, joined as the app joins them, on its stub feed. */
@RunWith(RobolectricTestRunner.class)
public class Podcast10021Test {
	/**
	 * The first row's audio URL; the download test waits until the cache no longer holds a local
	 * file under this key.
	 */
	private static final String EPISODE_1 = "http://127.0.0.1:8089/podcast10021/episode1.mp3";

	@Before
	public void setUp() throws Exception {
		Host.install();
		Host.media(5000);
		// StubHost.start returns the server already running on later tests, so the stub feed stays
		// up across the whole class.
		StubHost.start();
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	private Podcast10021 openList() {
		// setup() takes the activity through create, start and resume, so the list has asked for
		// its feed before Host.run.
		Podcast10021 list = Robolectric.buildActivity(Podcast10021.class).setup().get();
		Host.run();
		return list;
	}

	/**
	 * Builds a fresh row from the adapter with no convertView, so it reads what the adapter would
	 * show now, not a view already on screen.
	 */
	private String rowText(Podcast10021 list, int position, int id) {
		ListView view = list.getListView();
		return ((TextView)view.getAdapter().getView(position, null, view).findViewById(id)).getText().toString();
	}

	private Podcast10021_Episode openEpisode(Podcast10021 list, int position) {
		// The position doubles as the row id, and no row view is given. getNextStartedActivity
		// takes the intent the click started off Robolectric's queue, so the episode gets the
		// extras, such as TRACK_INDEX, exactly as the list set them.
		list.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		Podcast10021_Episode episode = Robolectric.buildActivity(Podcast10021_Episode.class, intent).setup().get();
		Host.run();
		return episode;
	}

	private String text(Activity activity, int id) {
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	private boolean option(Activity activity, int id) {
		// The wrapper gives the ActionBarSherlock item type that both activities'
		// onOptionsItemSelected take; the instanceof check picks which of the two classes is
		// called.
		MenuItemWrapper item = new MenuItemWrapper(new RoboMenuItem(id));
		boolean handled = activity instanceof Podcast10021 ? ((Podcast10021)activity).onOptionsItemSelected(item) : ((Podcast10021_Episode)activity).onOptionsItemSelected(item);
		Host.run();
		return handled;
	}

	/** The titles of a context menu; selects the one titled select, if given. */
	private List<String> longPress(Activity activity, View view, int position, String select) {
		// The menu is filled by the activity's own onCreateContextMenu, with the position used as
		// both position and id. Every title is collected, even after a selection. With select null
		// nothing is chosen. If two entries shared a title, both would be selected.
		ContextMenu menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, view, new AdapterView.AdapterContextMenuInfo(null, position, position));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
			if (menu.getItem(i).getTitle().toString().equals(select)) {
				activity.onContextItemSelected(menu.getItem(i));
				Host.run();
			}
		}
		return titles;
	}

	private boolean managerSent(Activity activity, String reply) {
		// Every broadcast the application has sent since the last clear counts, so an earlier one
		// still matches. For example, reply PLAYLIST_LOADED looks for the action ending in
		// ".broadcast.PLAYLIST_LOADED".
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if (intent.getAction().equals("teldedor.burundiradio.Podcast10021.PlaylistManager.broadcast." + reply)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theListFetchesTheFeedSavesItReloadsItAndRefreshes() {
		Podcast10021 list = openList();
		// The first open fetches two episodes from the stub feed, and the playlist must then exist
		// as Podcast10021_playlist.json in the app's files.
		assertEquals(2, list.getListView().getAdapter().getCount());
		assertEquals("Interview", rowText(list, 0, R.id.episode_title));
		assertTrue(list.getFileStreamPath("Podcast10021_playlist.json").exists());
		// Clearing here means the PLAYLIST_LOADED checked below can come only from the second
		// open, which has the saved file to read.
		shadowOf(list.getApplication()).clearBroadcastIntents();
		assertEquals("Music hour", rowText(openList(), 1, R.id.episode_title));
		assertTrue(managerSent(list, "PLAYLIST_LOADED"));
		assertTrue(option(list, R.id.refresh));
		assertTrue(managerSent(list, "PLAYLIST_EXPANDED"));
	}

	@Test
	public void anEpisodeShowsAndStreamsPausesSeeksRewindsAndStops() {
		Podcast10021 list = openList();
		// Row 1 shows as "2 of 2": the index is one-based in the text, out of the two rows.
		Podcast10021_Episode episode = openEpisode(list, 1);
		assertEquals("Music hour", text(episode, R.id.title_text));
		assertEquals("2 of 2", text(episode, R.id.track_text));
		assertEquals("0:02", text(episode, R.id.time_total));
		episode.findViewById(R.id.play).performClick();
		Host.run();
		AudioService service = Host.service(AudioService.class);
		assertEquals("http://127.0.0.1:8089/podcast10021/episode2.mp3", service.getCurrentItem().getUri());
		assertEquals("Streaming", text(episode, R.id.status_text));
		episode.findViewById(R.id.pause).performClick();
		Host.run();
		assertEquals("Paused", text(episode, R.id.status_text));
		// A second episode screen for the same row must also say Paused, so the status comes from
		// the player rather than from the first screen.
		assertEquals("Paused", text(openEpisode(list, 1), R.id.status_text));
		episode.findViewById(R.id.play).performClick();
		Host.run();
		assertEquals("Streaming", text(episode, R.id.status_text));
		assertEquals("Streaming", rowText(list, 1, R.id.episode_status));
		SeekBar bar = (SeekBar)episode.findViewById(R.id.seekbar);
		// The listener is called directly with fromUser true; 1500 is taken as milliseconds, and
		// the service position must follow it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 1500, true);
		Host.run();
		assertEquals(1500, service.getPosition());
		assertTrue(option(episode, R.id.rewind));
		assertEquals(0, service.getPosition());
		assertTrue(option(episode, R.id.stop));
		assertTrue(service.isStopped());
		assertEquals("", text(episode, R.id.status_text));
	}

	@Test
	public void inDownloadModeAnEpisodeDownloadsPlaysFromTheFileAndIsDeleted() throws Exception {
		// playerType is written before the list is built, so the list already reads DOWNLOAD when
		// it is created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("playerType", "DOWNLOAD").commit();
		// The controller is kept so the list can be paused and stopped while the episode is in
		// front, then restarted as when the user comes back.
		ActivityController<Podcast10021> controller = Robolectric.buildActivity(Podcast10021.class).setup();
		Host.run();
		Podcast10021 list = controller.get();
		Podcast10021_Episode episode = openEpisode(list, 0);
		controller.pause().stop();
		episode.findViewById(R.id.play).performClick();
		Host.run();
		AudioCacheService cache = Host.service(AudioCacheService.class);
		Host.await(() -> Host.service(AudioService.class).isPlaying());
		// isPlayingLocalFile tells that the player reads the downloaded file, not the stream URL.
		assertTrue(Host.service(AudioService.class).isPlayingLocalFile());
		assertEquals(3, ((ProgressBar)episode.findViewById(R.id.download_progress)).getMax());
		// back on the list, which reloads its playlist and hands it to the player
		controller.restart().start().resume();
		Host.run();
		assertEquals("Playing", rowText(list, 0, R.id.episode_status));
		// With select null the menu is only read; while the track plays it must offer Pause and
		// Stop.
		assertTrue(longPress(list, list.getListView(), 0, null).containsAll(Arrays.asList("Pause", "Stop")));
		// The episode's long press uses its play button as the view; choosing the delete entry
		// removes the cached file for EPISODE_1.
		longPress(episode, episode.findViewById(R.id.play), 0, "Delete the download");
		Host.await(() -> !cache.hasLocalFile(EPISODE_1));
		assertEquals("Deleted", text(episode, R.id.status_text));
	}

	@Test
	public void aFailedDownloadLeavesTheCacheServicesReasonOnTheEpisode() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("playerType", "DOWNLOAD").commit();
		// The playlist is set on the manager directly, bypassing the list. Its one track points at
		// missing.mp3, which StubHost's file handler answers with 404, and that reason must reach
		// the episode's status text.
		Podcast10021_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Podcast10021/missing", "missing").addTracks(
			new String[] {"http://127.0.0.1:8089/podcast10021/missing.mp3"}, new String[] {"Missing"}, new String[] {""}, new String[] {"file"}).build());
		// TRACK_INDEX 0 picks the single track of that playlist.
		Podcast10021_Episode episode = Robolectric.buildActivity(Podcast10021_Episode.class, new Intent().putExtra("TRACK_INDEX", 0)).setup().get();
		Host.run();
		episode.findViewById(R.id.play).performClick();
		Host.await(() -> text(episode, R.id.status_text).equals("Error: http://127.0.0.1:8089/podcast10021/missing.mp3: 404 Not Found"));
	}

	@Test
	public void theRepeatBoxGoesOnFromTheModeInForce() {
		Podcast10021 list = openList();
		View box = new View(list);
		box.setId(R.id.indicator_repeat_box);
		// Each click moves on from the mode in force: two clicks end on ALL_TRACKS and a third on
		// OFF.
		list.onClick(box);
		list.onClick(box);
		assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
		list.onClick(box);
		assertEquals(RepeatMode.OFF, list.playlist.getRepeatMode());
	}

	@Test
	public void anEpisodeOpenedWithoutATrackIndexShowsNoEpisode() {
		openList();
		// An intent with no TRACK_INDEX must leave the title empty and offer only Play.
		Podcast10021_Episode episode = Robolectric.buildActivity(Podcast10021_Episode.class, new Intent()).setup().get();
		Host.run();
		assertEquals("", text(episode, R.id.title_text));
		assertEquals(Arrays.asList("Play"), longPress(episode, episode.findViewById(R.id.play), 0, null));
	}

	@Test
	public void longPressingAnEpisodeOffersWhatItsStateAllows() {
		Podcast10021 list = openList();
		// An idle row offers Stream and Share, and choosing Stream starts the player.
		assertEquals(Arrays.asList("Stream", "Share"), longPress(list, list.getListView(), 0, "Stream"));
		AudioService service = Host.service(AudioService.class);
		assertTrue(service.isPlaying());
		// While playing, the menu holds Pause, Stop and Share; choosing Pause must leave the
		// service paused.
		assertTrue(longPress(list, list.getListView(), 0, "Pause").containsAll(Arrays.asList("Pause", "Stop", "Share")));
		assertTrue(service.isPaused());
		longPress(list, list.getListView(), 0, "Stop");
		assertTrue(service.isStopped());
	}

	@Test
	public void theOptionsGoToTheCurrentTrackOpenThePreferencesAndStop() {
		Podcast10021 list = openList();
		longPress(list, list.getListView(), 1, "Stream");
		assertTrue(option(list, R.id.goto_current_track));
		// The -1 default tells a missing extra apart from a real index; the current track is row
		// 1, streamed above.
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
		assertTrue(option(list, R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(option(list, R.id.stop));
		assertTrue(Host.service(AudioService.class).isStopped());
	}
}
