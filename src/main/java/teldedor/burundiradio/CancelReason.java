/*
 * Enumerates the stages a cancellable playlist job passes through.
 */
package teldedor.burundiradio;

/** State of a cancellable playlist job (storage or expansion); CANCELLED stops it. */
public enum CancelReason {
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
