package teldedor.burundiradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import teldedor.burundiradio.stubs.StubHost;

/** Radio76894 opened from the dashboard, its station list, player and track info. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {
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
