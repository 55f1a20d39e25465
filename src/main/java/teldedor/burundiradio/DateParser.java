/*
 * Tries each pattern in turn with English month and day names and returns the first result that
 * parses.
 */
package teldedor.burundiradio;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the dates of a feed (RFC 822, as in an RSS pubDate, with or without the weekday). */
public final class DateParser {

	/**
	 * The first format that parses wins, so the full form with weekday is tried before the form
	 * without it and the form without seconds.
	 */
	private static final String[] FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm Z" };

	private DateParser() {
	}

	/** The date, or null when the text is none of the formats. */
	public static Date parse(String text) {
		if (text != null) {
			for (String format : FORMATS) {
				try {
					// A new SimpleDateFormat per attempt avoids sharing that class, which is not
					// thread-safe, between calls.
					return new SimpleDateFormat(format, Locale.US).parse(text.trim());
				} catch (ParseException e) {
					// try the next format
				}
			}
		}
		return null;
	}
}
