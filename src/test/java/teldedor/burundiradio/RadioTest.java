package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import teldedor.burundiradio.stubs.StubHost;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {
	@Test
	public void statusPageGivesItsSevenFieldsAndAnythingElseGivesEmpty() {
		StreamStats stats = StreamStats.parse("<html><body>3,1,5,32,2,128,Song, the &amp; one</body></html>");
		assertEquals(3, stats.getCurrentListeners());
		assertEquals(1, stats.getStatus());
		assertEquals(5, stats.getPeakListeners());
		assertEquals(32, stats.getMaxListeners());
		assertEquals(2, stats.getUniqueListeners());
		assertEquals(128, stats.getBitrate());
		assertEquals("Song, the & one", stats.getDescription());
		assertEquals(0, StreamStats.parse("<body>0,0,0,32,0,0,</body>").getStatus());
		assertSame(StreamStats.empty(), StreamStats.parse("<body>3,1,5</body>"));
		assertSame(StreamStats.empty(), StreamStats.parse("ID3\u0003garbled,audio,bytes,1,2,3,4"));
		assertEquals("http://h:8000/7.html?sid=2", RemoteTrackInfoLoader.statusPage("http://h:8000/radio/b?sid=2"));
		assertEquals("http://h:8000/7.html", RemoteTrackInfoLoader.statusPage("http://h:8000/;stream.mp3"));
	}

	@Test
	public void loaderReadsTheStationsLiveListeners() throws Exception {
		StubHost.start();
		String stream = "http://127.0.0.1:" + StubHost.port() + "/radio/stream1?sid=1";
		HttpURLConnection listener = (HttpURLConnection)new URL(stream).openConnection();
		InputStream audio = listener.getInputStream();
		audio.read(new byte[256]);
		StreamStats stats = new RemoteTrackInfoLoader(null).doInBackground(stream);
		assertEquals(1, stats.getCurrentListeners());
		assertEquals(1, stats.getStatus());
		assertEquals(1, stats.getPeakListeners());
		assertEquals(128, stats.getBitrate());
		assertEquals("Stub Radio One - Morning Tones", stats.getDescription());
		listener.disconnect();
	}
}
