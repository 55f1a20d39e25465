/*
 * Writes a playlist and its save time as one JSON object in app-private storage and reads it back.
 * load and save each move state from PENDING to RUNNING and then to FINISHED. A JSONException sets
 * FAILED and is rethrown as IOException. Items are written in full, but the play order is written
 * as indexes into the item list, so the restored order holds the same objects as the restored
 * items.
 */
package teldedor.burundiradio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as a JSON file in the app's private files, with the time it was saved. load throws
 * FileNotFoundException when the file is absent and IOException when it can't be read. The
 * manager may cancel a load from the main thread by setting state to CANCELLED.
 */
public class PlaylistStorage {

	/** When the loaded file was saved, in ms since the epoch. */
	long timestamp;
	/**
	 * Volatile because CANCELLED is written from another thread while load or save runs. start and
	 * finish never overwrite CANCELLED, so a cancel set even before the call sticks.
	 */
	volatile CancelReason state = CancelReason.PENDING;
	/**
	 * Set by the constructor or by a successful load; a cancelled or failed load leaves it
	 * unchanged.
	 */
	private Playlist playlist;

	public PlaylistStorage() {
	}

	public PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isCancelled() {
		return state == CancelReason.CANCELLED;
	}

	public boolean isFailed() {
		return state == CancelReason.FAILED;
	}

	public boolean isPending() {
		return state == CancelReason.PENDING;
	}

	public boolean isRunning() {
		return state == CancelReason.RUNNING;
	}

	/** The loaded playlist, null before a load or after a cancelled one. */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	/**
	 * Reads the whole file into memory before parsing, checking for a cancel after each chunk of
	 * up to 8192 bytes. A cancelled load returns normally, so only isCancelled tells it apart from
	 * success.
	 */
	public void load(Context context, String filename) throws IOException {
		start();
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// The loop ends at end of file, when read returns -1, or on a zero-length read. A
			// cancel also ends it and drops the chunk just read.
			for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
				bytes.write(buffer, 0, n);
			}
			if (isCancelled()) {
				return;
			}
			// Decoded as UTF-8 to match save; a missing timestamp or playlist key throws
			// JSONException.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("timestamp");
			playlist = fromJson(json.getJSONObject("playlist"));
			finish();
		} catch (JSONException e) {
			// FAILED is set before rethrowing; the finally block still closes the stream.
			state = CancelReason.FAILED;
			throw new IOException(e.toString());
		} finally {
			in.close();
		}
	}

	public void save(Context context, String filename) throws IOException {
		start();
		try {
			JSONObject json = new JSONObject();
			// The time of this save, not the playlist's modification time; it stays in the field
			// for the caller.
			timestamp = System.currentTimeMillis();
			json.put("timestamp", timestamp);
			json.put("playlist", toJson(playlist));
			// The file is opened only after the JSON is built, so a JSONException leaves any
			// earlier file untouched.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			finish();
		} catch (JSONException e) {
			state = CancelReason.FAILED;
			throw new IOException(e.toString());
		}
	}

	private void start() {
		// A cancel that arrived before the call is kept: the work still runs, but the state ends
		// as CANCELLED.
		if (!isCancelled()) {
			state = CancelReason.RUNNING;
		}
	}

	private void finish() {
		if (!isCancelled()) {
			state = CancelReason.FINISHED;
		}
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", playlist.id).put("name", playlist.name).put("description", playlist.description)
				.put("type", playlist.type).put("creationTime", playlist.creationTime)
				.put("modificationTime", playlist.modificationTime).put("owner", playlist.owner)
				.put("expandMode", playlist.expandMode.name()).put("shuffleMode", playlist.shuffleMode.name())
				.put("repeatMode", playlist.repeatMode.name()).put("playerState", playlist.playerState.name())
				.put("currentIndex", playlist.currentIndex);
		JSONArray items = new JSONArray();
		for (AudioItem item : playlist.items) {
			items.put(new JSONObject().put("uri", item.uri).put("title", item.title)
					.put("description", item.description).put("type", item.type.name())
					.put("artist", item.artist).put("album", item.album).put("year", item.year)
					.put("date", item.date).put("duration", item.duration));
		}
		JSONArray order = new JSONArray();
		for (AudioItem item : playlist.order) {
			// indexOf matches with equals and returns the first hit, so two equal items both map
			// to the first index. Example: items [A, B] with order [B, A] are written as [1, 0].
			order.put(playlist.items.indexOf(item));
		}
		return json.put("items", items).put("order", order);
	}

	/**
	 * Items are rebuilt first because the order entries index into them. Every key is required.
	 */
	private static Playlist fromJson(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("items");
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject itemJson = array.getJSONObject(i);
			AudioItem item = new AudioItem(itemJson.getString("uri"), itemJson.getString("title"), itemJson.getString("description"),
					StreamDescriptor.valueOf(itemJson.getString("type")));
			item.artist = itemJson.getString("artist");
			item.album = itemJson.getString("album");
			item.year = itemJson.getString("year");
			item.date = itemJson.getString("date");
			item.duration = itemJson.getInt("duration");
			items.add(item);
		}
		Playlist playlist = new Playlist(json.getString("id"), json.getString("name"), items);
		playlist.description = json.getString("description");
		playlist.type = json.getString("type");
		playlist.creationTime = json.getLong("creationTime");
		playlist.modificationTime = json.getLong("modificationTime");
		playlist.owner = json.getString("owner");
		playlist.expandMode = PlaylistExpandMode.valueOf(json.getString("expandMode"));
		playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
		playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		playlist.playerState = PlaybackState.valueOf(json.getString("playerState"));
		JSONArray order = json.getJSONArray("order");
		// Cleared so that only the saved order remains, whatever the constructor put there.
		playlist.order.clear();
		for (int i = 0; i < order.length(); i++) {
			// Example: [1, 0] over items [A, B] restores order [B, A] using the same objects.
			playlist.order.add(items.get(order.getInt(i)));
		}
		playlist.currentIndex = json.getInt("currentIndex");
		return playlist;
	}
}
