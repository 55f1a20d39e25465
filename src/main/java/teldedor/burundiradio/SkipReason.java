/*
 * Only the two constants; the enum carries no fields or methods.
 */
package teldedor.burundiradio;

/** Why the player moves to another track: a user request or the end of the current one. */
public enum SkipReason {
	MANUAL, COMPLETED
}
