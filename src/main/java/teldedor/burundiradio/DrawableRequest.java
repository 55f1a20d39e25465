/*
 * Pairs a drawable index with the callback to notify; owner is fixed at construction.
 */
package teldedor.burundiradio;

final class DrawableRequest {
	public int index;
	public DrawableCallback callback;
	final DrawableManager owner;
	DrawableRequest(DrawableManager owner) {
		this.owner = owner;
	}
}
