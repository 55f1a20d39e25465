/*
 * Plain two-value enum with no fields or behaviour.
 */
package teldedor.burundiradio;

/** How remote files are played: streamed at once, or downloaded first. */
public enum PlayerType {
	STREAM, DOWNLOAD
}
