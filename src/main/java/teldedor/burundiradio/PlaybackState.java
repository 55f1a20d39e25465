/*
 * Playlist starts in Stopped until setPlaybackState changes it.
 */
package teldedor.burundiradio;

/** State of the player; the names travel as the STATE extra of the player broadcasts. */
public enum PlaybackState {
	Preparing, Playing, Paused, Stopped
}
