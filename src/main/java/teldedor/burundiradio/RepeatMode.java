/*
 * Holds only the three constants and no fields or methods.
 */
package teldedor.burundiradio;

/** Whether a playlist repeats nothing, the current track or the whole list. */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
