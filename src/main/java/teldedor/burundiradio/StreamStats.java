package teldedor.burundiradio;

/**
 * A live stream's statistics, as a SHOUTcast server's /7.html page gives them:
 * "current,status,peak,max,unique,bitrate,title".
 */
public final class StreamStats {
	private static final StreamStats EMPTY = new StreamStats(0, 0, 0, 0, 0, 0, "");
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String description;

	private StreamStats(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners, int bitrate, String description) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.description = description;
	}

	/**
	 * The shared instance for a stream whose statistics could not be read.
	 */
	public static StreamStats empty() {
		return EMPTY;
	}

	/**
	 * Parses the body of a /7.html page; the title may itself contain commas. Returns empty() when
	 * the text has fewer than seven fields or a number does not parse.
	 */
	public static StreamStats parse(String page) {
		String body = page.replaceAll("(?s).*<body>", "").replaceAll("(?s)</body>.*", "").trim();
		String[] fields = body.split(",", 7);
		if (fields.length < 7) {
			return EMPTY;
		}
		try {
			return new StreamStats(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6]);
		} catch (NumberFormatException e) {
			return EMPTY;
		}
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/**
	 * 0 when the source is offline.
	 */
	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	/**
	 * In kbps.
	 */
	public int getBitrate() {
		return bitrate;
	}

	/**
	 * The song title now playing; never null.
	 */
	public String getDescription() {
		return description;
	}
}
