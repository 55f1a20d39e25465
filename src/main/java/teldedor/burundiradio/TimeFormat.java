/*
 * Formats playback times and download sizes for the labels and the progress bar. format does the
 * clock arithmetic, and formatDuration only converts seconds for it. The download helpers put
 * sizes from Android's Formatter into a format string chosen by the caller.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats playback times for the time labels.
 */
public final class TimeFormat {
	private TimeFormat() {
	}

	/**
	 * Milliseconds as "m:ss", or "h:mm:ss" from one hour on. 0 gives "0:00".
	 */
	public static String format(int millis) {
		// Negative input counts as 0. Integer division drops the part of a second, so 1999 ms
		// shows "0:01".
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		// Minutes wrap at 60 because the hours are shown apart. For example, 3725000 ms is 3725 s,
		// which gives 1 h, 2 min and 5 s, shown as "1:02:05".
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Seconds, as format gives them.
	 */
	public static String formatDuration(int seconds) {
		return format(seconds * 1000);
	}

	/**
	 * A download's progress in a format with two sizes, such as "Downloading %1$s of %2$s".
	 */
	public static String formatDownloadProgress(Context context, long bytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatShortFileSize(context, bytes), Formatter.formatShortFileSize(context, totalBytes));
	}

	/**
	 * The bytes downloaded so far, when the total is unknown, in a format with one size.
	 */
	public static String formatDownloadedBytes(Context context, long bytes, String format) {
		return String.format(format, Formatter.formatShortFileSize(context, bytes));
	}

	/**
	 * A byte count on a progress bar's int scale (kilobytes).
	 */
	public static int toProgressValue(long bytes) {
		// Truncates: 1023 bytes give 0 and 3168 bytes give 3. Progress and maximum must both go
		// through this to stay on one scale.
		return (int)(bytes / 1024);
	}
}
