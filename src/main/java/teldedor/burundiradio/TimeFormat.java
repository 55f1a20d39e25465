package teldedor.burundiradio;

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
		int seconds = Math.max(millis, 0) / 1000;
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}
}
