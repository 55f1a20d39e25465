/*
 * state moves from PENDING to RUNNING inside build, then to FINISHED or FAILED, unless cancel sets
 * CANCELLED from another thread. It is volatile so the building thread sees a cancel between
 * entries and between parser events. build walks the four arrays in step: a FEED entry is replaced
 * by the tracks readFeed parses from the network, and any other entry becomes one AudioItem. The
 * builder's settings are then copied onto a new Playlist.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen builds it from its four track arrays (new PlaylistBuilder(context),
 * setTracks), or builds an empty one that names the list for the manager. The manager expands it
 * (new PlaylistBuilder(id, name), addTracks) on its worker thread: each "feed" entry is fetched
 * and becomes one track per RSS item with an enclosure. The manager may cancel that from the main
 * thread.
 */
public class PlaylistBuilder {

	private String id = "";
	private String name = "";
	private String description = "";
	private String type = "";
	private long creationTime;
	private long modificationTime;
	private String owner = "";
	private PlaylistExpandMode expandMode = PlaylistExpandMode.AUTOMATIC;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Empty until addTracks is called, so a build without tracks gives an empty playlist.
	 */
	private String[] files = new String[0];
	private String[] titles = new String[0];
	private String[] descriptions = new String[0];
	private String[] types = new String[0];
	private volatile CancelReason state = CancelReason.PENDING;

	/**
	 * The context is not kept; setTracks takes its own.
	 */
	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** Names the list ("Folder/name"); the name is also its id. */
	public PlaylistBuilder setName(String name) {
		this.id = name;
		this.name = name;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setType(String type) {
		this.type = type;
		return this;
	}

	public PlaylistBuilder setCreationTime(long creationTime) {
		this.creationTime = creationTime;
		return this;
	}

	public PlaylistBuilder setModificationTime(long modificationTime) {
		this.modificationTime = modificationTime;
		return this;
	}

	/** The activity class that shows the list or its items. */
	public PlaylistBuilder setOwner(String className) {
		this.owner = className;
		return this;
	}

	public PlaylistBuilder setExpandMode(PlaylistExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** The four parallel string arrays: files, titles, descriptions, track types. */
	public PlaylistBuilder setTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
				resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
	}

	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// Kept as given and read by index in build, so titles, descriptions and types must be at
		// least as long as files, or build throws ArrayIndexOutOfBoundsException.
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	public void cancel() {
		// May be called while build runs on another thread; build and readFeed both check the
		// flag, and build then returns null.
		state = CancelReason.CANCELLED;
	}

	public boolean isCancelled() {
		return state == CancelReason.CANCELLED;
	}

	public boolean isPending() {
		return state == CancelReason.PENDING;
	}

	public boolean isRunning() {
		return state == CancelReason.RUNNING;
	}

	/** The playlist, or null when a feed could not be read or the build was cancelled. */
	public Playlist build() {
		// A builder cancelled before build starts returns null without fetching anything.
		if (isCancelled()) {
			return null;
		}
		// Also set on a second build, which starts over from the same arrays.
		state = CancelReason.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			// Checked before each entry, so a cancel stops the build before the next entry is
			// read.
			for (int i = 0; i < files.length && !isCancelled(); i++) {
				StreamDescriptor trackType = StreamDescriptor.parse(types[i]);
				if (trackType == StreamDescriptor.FEED) {
					readFeed(files[i], items);
				} else {
					items.add(new AudioItem(files[i], titles[i], descriptions[i], trackType));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Any feed failure discards all tracks, including ones already built, so the whole
			// build fails.
			items = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			items = null;
		}
		// Checked again so that a cancel during the last entry returns null instead of a partial
		// list.
		if (isCancelled()) {
			return null;
		}
		state = items == null ? CancelReason.FAILED : CancelReason.FINISHED;
		if (items == null) {
			return null;
		}
		Playlist playlist = new Playlist(id, name, items);
		playlist.description = description;
		playlist.type = type;
		playlist.creationTime = creationTime;
		playlist.modificationTime = modificationTime;
		playlist.owner = owner;
		playlist.expandMode = expandMode;
		// With SEQUENTIAL this reorders to items, which is a no-op on a new list; SHUFFLE only
		// takes effect through the explicit shuffle call below.
		playlist.setShuffleMode(shuffleMode);
		if (shuffleMode == ShuffleMode.SHUFFLE) {
			playlist.shuffle();
		}
		playlist.repeatMode = repeatMode;
		return playlist;
	}

	/** Adds one track per item of the RSS feed at the url that has an enclosure. */
	private void readFeed(String url, List<AudioItem> items) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and each read are limited to 15000 ms, so an unreachable feed fails with an
		// IOException instead of hanging the thread.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Reaches build's catch, where it fails the whole build.
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			// names without their namespace prefix: itunes:author is "author"
			XmlPullParser parser = Xml.newPullParser();
			// A null encoding lets the parser take it from the XML declaration.
			parser.setInput(in, null);
			String channel = "";
			String text = "";
			// Per-item fields; they are reset at each item start, so one item's tags never carry
			// into the next.
			String title = "", description = "", artist = "", date = "", duration = "", enclosure = null;
			boolean inItem = false;
			// Cancel is checked on every event, so a long feed stops promptly; build then drops
			// the partial items.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && !isCancelled(); event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					// Text is collected from the start of each tag, and TEXT may arrive in several
					// events, hence the +=.
					text = "";
					if ("item".equals(tag)) {
						inItem = true;
						title = description = artist = date = duration = "";
						enclosure = null;
					} else if ("enclosure".equals(tag) && inItem) {
						// An enclosure without a url attribute leaves enclosure null, and the item
						// is skipped.
						enclosure = parser.getAttributeValue(null, "url");
					}
				} else if (event == XmlPullParser.TEXT) {
					text += parser.getText();
				} else if (event == XmlPullParser.END_TAG) {
					text = text.trim();
					if ("item".equals(tag)) {
						inItem = false;
						// Items without an enclosure, such as text-only posts, add no track.
						if (enclosure != null) {
							AudioItem item = new AudioItem(enclosure, title, description, StreamDescriptor.FILE);
							item.artist = artist;
							item.album = channel;
							item.date = date;
							item.duration = parseDuration(duration);
							items.add(item);
						}
					} else if ("title".equals(tag)) {
						if (inItem) {
							title = text;
						} else if (channel.length() == 0) {
							channel = text;
						}
					} else if ("description".equals(tag) && inItem) {
						description = text;
					} else if ("pubDate".equals(tag) && inItem) {
						date = text;
					} else if ("author".equals(tag) && inItem) {
						artist = text;
					} else if ("duration".equals(tag) && inItem) {
						duration = text;
					}
					// Cleared after every end tag, so text that follows a child element does not
					// include the child's text.
					text = "";
				}
			}
		} finally {
			// Runs on success, failure and cancel alike.
			connection.disconnect();
		}
	}

	/** Seconds from "h:mm:ss", "m:ss" or "s"; 0 when unreadable. */
	static int parseDuration(String text) {
		int seconds = 0;
		try {
			// Each part multiplies the running total by 60 and adds itself: "1:02:03" gives
			// (1*60+2)*60+3 = 3723, "90" gives 90, and "1:xx" gives 0.
			for (String part : text.split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
