/*
 * Drives AudioCacheService through intents and its binder, the way the screens do. It checks the
 * broadcasts, the files and the cache state it reports. setUp starts StubHost and binds a service
 * that has loaded the cache file Audio49723_cache.dat. Downloads run off the test thread, so tests
 * wait with Host.await on the service's status before asserting.
 */
package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import teldedor.burundiradio.stubs.StubHost;

/** The download cache as the screens drive it: AudioCacheService started and bound, broadcasts out. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	private static final String EXTRA = "teldedor.burundiradio.extra.";
	private static final String ACTION = "teldedor.burundiradio.AudioCache.action.";
	/**
	 * The stub host serves the audio files and the page used in these tests.
	 */
	private final String host = "http://127.0.0.1:" + StubHost.port();
	private Application app;
	private AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		StubHost.start();
		app = RuntimeEnvironment.getApplication();
		Host.install();
		service = bind();
	}

	/** Binds the service as the screens do, and asks for the screen's cache file. */
	private AudioCacheService bind() {
		// A one-slot array lets the anonymous connection hand the service back to this method.
		final AudioCacheService[] bound = new AudioCacheService[1];
		app.bindService(new Intent(ACTION + "START", null, app, AudioCacheService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = (AudioCacheService) ((ServiceBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		Host.run();
		// The service works on the named cache file, and theCacheSurvivesASaveAndAFreshService
		// saves and reloads it.
		bound[0].requestFile("Audio49723_cache.dat");
		Host.run();
		return bound[0];
	}

	/** The broadcasts sent so far whose action starts with the prefix. */
	private List<Intent> sent(String prefix) {
		List<Intent> found = new ArrayList<Intent>();
		// Loops over a copy, so broadcasts sent meanwhile from download threads do not disturb the
		// loop.
		for (Intent intent : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
			if (intent.getAction().startsWith("teldedor.burundiradio." + prefix))
				found.add(intent);
		}
		return found;
	}

	/** Their actions' last parts, each with its STATUS extra. */
	private List<String> names(List<Intent> intents) {
		List<String> names = new ArrayList<String>();
		for (Intent intent : intents) {
			String status = intent.getStringExtra(EXTRA + "STATUS");
			// For example, an action ending in ".STATUS_CHANGE" with STATUS "QUEUED" gives
			// "STATUS_CHANGE QUEUED". Without a status only the last part is kept.
			names.add(intent.getAction().replaceAll(".*\\.", "") + (status == null ? "" : " " + status));
		}
		return names;
	}

	private Intent last(String action) {
		List<Intent> found = sent(action);
		// Fails with an index error when no such broadcast was sent.
		return found.get(found.size() - 1);
	}

	private String download(final String url) throws InterruptedException {
		// Starts the download with a start intent, not the binder, and asks for autoplay, which
		// the DOWNLOADED broadcast must carry on.
		app.startService(new Intent(ACTION + "DOWNLOAD", null, app, AudioCacheService.class)
			.putExtra(EXTRA + "FROM_URI", url).putExtra(EXTRA + "AUTOPLAY", true));
		Host.await(() -> service.getStatus(url) == CacheState.DOWNLOADED);
		return service.getLocalPath(url);
	}

	@Test
	public void downloadIsBroadcastStepByStepAndASecondOneIsAlreadyInCache() throws Exception {
		String url = host + "/audio49735/song1.mp3";
		String path = download(url);
		// The exact order of the cache's broadcasts, from loading the cache file through the
		// status changes to DOWNLOADED.
		assertEquals(List.of("LOADED", "STATUS_CHANGE QUEUED", "STATUS_CHANGE DOWNLOADING", "DOWNLOADING", "STATUS_CHANGE DOWNLOADED",
			"DOWNLOADED"), names(sent("AudioCache.broadcast.")));
		Intent progress = last("FileDownloader.broadcast.PROGRESS");
		// 3168 is the file's full size, so the last progress equals the total and the file's
		// length.
		assertEquals(3168, progress.getLongExtra(EXTRA + "PROGRESS_BYTES", 0));
		assertEquals(3168, progress.getLongExtra(EXTRA + "TOTAL_BYTES", 0));
		Intent downloaded = last("AudioCache.broadcast.DOWNLOADED");
		assertEquals(path, downloaded.getStringExtra(EXTRA + "TO_PATH"));
		assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));
		assertEquals(3168, new File(path).length());
		assertTrue(service.isCached(url));

		// A second request for a cached URL is accepted, reports READY instead of downloading
		// again, and broadcasts the existing path.
		assertTrue(service.download(url, false, false));
		assertEquals(CacheState.READY, service.getStatus(url));
		assertEquals(path, last("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
	}

	@Test
	public void aPageOrAMissingFileIsAnErrorWithAMessage() throws Exception {
		// An HTML page and a 404 both must end in ERROR, with a message naming the content type or
		// the status, and no file left behind.
		for (String name : new String[] {"not_audio.html", "audio49735/missing.mp3"}) {
			final String url = host + "/" + name;
			service.download(url, false, false);
			Host.await(() -> service.getStatus(url) == CacheState.ERROR);
			Intent error = last("AudioCache.broadcast.ERROR");
			assertEquals(url, error.getStringExtra(EXTRA + "FILE"));
			assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE"),
				error.getStringExtra(EXTRA + "ERROR_MESSAGE").matches(".*(text/html|404).*"));
			assertFalse(service.isCached(url));
			assertFalse(new File(service.getLocalPath(url)).exists());
		}
	}

	@Test
	public void aCancelledDownloadLeavesNoFile() throws Exception {
		// A slow host: it sends a file of 100000 bytes 100 bytes every 10 ms, so the download is still running.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
				out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 100000\r\n\r\n".getBytes("US-ASCII"));
				for (int i = 0; i < 1000; i++) {
					out.write(new byte[100]);
					out.flush();
					Thread.sleep(10);
				}
			} catch (Exception e) {
				// the client went away
			}
		}).start();
		final String url = "http://127.0.0.1:" + server.getLocalPort() + "/long.mp3";
		service.download(url, false, false);
		final File file = new File(service.getLocalPath(url));
		// Waits until part of the file is on disk, so the later check shows cancelling removed a
		// real partial file.
		Host.await(() -> service.getStatus(url) == CacheState.DOWNLOADING && file.length() > 0);

		service.cancelDownload(url);
		Host.await(() -> service.getStatus(url) == CacheState.CANCELLED);
		assertEquals(url, last("FileDownloader.broadcast.CANCELLED").getStringExtra(EXTRA + "FROM_URI"));
		assertFalse(file.exists());
		assertFalse(service.isCached(url));
		server.close();
	}

	@Test
	public void deleteRemovesTheFileAndTheCachedMark() throws Exception {
		final String url = host + "/audio49735/song2.mp3";
		String path = download(url);
		// Delete goes through a start intent. Its broadcast carries both the URL and the removed
		// path.
		app.startService(new Intent(ACTION + "DELETE", null, app, AudioCacheService.class).putExtra(EXTRA + "FROM_URI", url));
		Host.await(() -> !service.isCached(url));
		assertFalse(new File(path).exists());
		Intent deleted = last("AudioCache.broadcast.DELETED");
		assertEquals(url, deleted.getStringExtra(EXTRA + "FROM_URI"));
		assertEquals(path, deleted.getStringExtra(EXTRA + "TO_PATH"));
	}

	@Test
	public void theCacheSurvivesASaveAndAFreshService() throws Exception {
		String url = host + "/podcast10015/episode2.mp3";
		String path = download(url);
		// A saved position is part of the stored state, so the reload must keep it too.
		service.setSavedPosition(url, 1234);
		app.startService(new Intent(ACTION + "SAVE_CACHE", null, app, AudioCacheService.class)
			.putExtra(EXTRA + "FILENAME", "Audio49723_cache.dat"));
		Host.run();
		assertEquals("Audio49723_cache.dat", last("AudioCache.broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));

		// Installing Host again and binding gives a new service instance, which must rebuild its
		// state from the saved file alone.
		Host.install();
		AudioCacheService fresh = bind();
		assertNotSame(service, fresh);
		assertEquals(CacheState.DOWNLOADED, fresh.getCacheState(url));
		assertEquals(path, fresh.getCachedPath(url));
		assertEquals(1234, fresh.getSavedPosition(url));
		assertTrue(fresh.isCached(url));
	}
}
