package teldedor.burundiradio;

import android.graphics.Color;

/**
 * Parses colour strings such as "#4d4d4d".
 */
public final class ColorParser {
	private ColorParser() {
	}

	/**
	 * Throws IllegalArgumentException for a string that names no colour.
	 */
	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
