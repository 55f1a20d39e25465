/*
 * Holds two constants and no fields or methods of its own.
 */
package teldedor.burundiradio;

/** Order of play: the order of the arrays or a shuffled one. */
public enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
