/*
 * Posted to the owner's handler, it hands an already loaded drawable to the request's callback. It
 * carries the drawable itself, so delivery doesn't depend on the cache. A null callback skips it.
 */
package teldedor.burundiradio;

import android.graphics.drawable.Drawable;

final class DrawableDelivery implements Runnable {
	final DrawableLoader loader;
	final DrawableRequest request;
	final Drawable drawable;
	DrawableDelivery(DrawableLoader loader, DrawableRequest request, Drawable drawable) {
		this.loader = loader;
		this.request = request;
		this.drawable = drawable;
	}
	@Override
	public final void run() {
		if(this.request.callback != null) {
			this.request.callback.onDrawableLoaded(this.drawable);
		}
	}
}
