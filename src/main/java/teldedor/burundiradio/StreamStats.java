/*
 * Turns the body of a SHOUTcast status page into six counts and a title. parse is the only way to
 * a new instance. Every failure returns the one shared all-zero instance from empty(), so callers
 * never get null. The getters read fixed slots of the int array, so their order follows the page's
 * field order.
 */
package teldedor.burundiradio;

import android.text.Html;

/**
 * A live stream's statistics as a SHOUTcast v1 status page (/7.html) gives them in its body:
 * "current,status,peak,max,unique,bitrate,title".
 */
public final class StreamStats {
	/**
	 * Six zero fields, so getStatus on it reports offline, and an empty title.
	 */
	private static final StreamStats EMPTY = new StreamStats(new int[6], "");
	private final int[] fields;
	private final String description;

	private StreamStats(int[] fields, String description) {
		this.fields = fields;
		this.description = description;
	}

	/** The shared instance for a stream whose statistics could not be read. */
	public static StreamStats empty() {
		return EMPTY;
	}

	/**
	 * Parses a status page: the text outside tags is split into six numbers and the title (which
	 * may hold commas; HTML entities are decoded). A page with fewer than six fields or a field
	 * that is no number gives empty().
	 */
	static StreamStats parse(String page) {
		// The limit of 7 keeps every later comma inside the title. For example,
		// "<body>5,1,10,100,7,128,News, live</body>" gives six numbers and the title "News, live".
		// The page must not be null.
		String[] parts = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if(parts.length < 6)
			return EMPTY;
		// The array is only filled once all six fields have parsed, so no half-read instance
		// escapes.
		int[] fields = new int[6];
		try {
			for(int i = 0; i < 6; i++)
				fields[i] = Integer.parseInt(parts[i].trim());
		}
		catch(NumberFormatException e) {
			return EMPTY;
		}
		// With exactly six fields there is no title, and the description is "".
		return new StreamStats(fields, parts.length > 6 ? Html.fromHtml(parts[6]).toString().trim() : "");
	}

	public int getCurrentListeners() {
		return fields[0];
	}

	/** 0 when the station has no source (offline). */
	public int getStatus() {
		return fields[1];
	}

	public int getPeakListeners() {
		return fields[2];
	}

	public int getMaxListeners() {
		return fields[3];
	}

	public int getUniqueListeners() {
		return fields[4];
	}

	/** In kbps. */
	public int getBitrate() {
		return fields[5];
	}

	/** The title now playing; never null. */
	public String getDescription() {
		return description;
	}
}
