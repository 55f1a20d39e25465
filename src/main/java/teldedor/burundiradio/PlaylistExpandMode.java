/*
 * Saved by name in playlist JSON, so renaming a constant breaks older files.
 */
package teldedor.burundiradio;

/** How a playlist with feed entries is expanded: by the manager on its own or on request. */
public enum PlaylistExpandMode {
	AUTOMATIC, MANUAL
}
