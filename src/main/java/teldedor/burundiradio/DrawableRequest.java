package teldedor.burundiradio;

final class DrawableRequest {
	public int index;
	public DrawableCallback callback;
	final DrawableManager owner;
	private DrawableRequest(DrawableManager owner) {
		this.owner = owner;
	}
	/**
	 * The byte argument is unused; it only selects this package-visible constructor.
	 */
	DrawableRequest(DrawableManager owner, byte ignored) {
		this(owner);
	}
}
