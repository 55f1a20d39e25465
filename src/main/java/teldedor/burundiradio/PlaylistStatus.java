/*
 * Each of the loading, expanding and saving phases has an in-progress, success, error and
 * cancelled status.
 */
package teldedor.burundiradio;

/** Status of a playlist manager, stored by name under STATUS and sent in the STATUS extra. */
public enum PlaylistStatus {
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
