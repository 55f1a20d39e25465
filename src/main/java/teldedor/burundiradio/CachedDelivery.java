/*
 * Posted to the owner's handler, it hands a cached drawable to the request's callback, reading the
 * cache only when it runs. A null callback or a cache miss delivers nothing.
 */
package teldedor.burundiradio;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
	final DrawableLoader loader;
	final DrawableRequest request;
	CachedDelivery(DrawableLoader loader, DrawableRequest request) {
		this.loader = loader;
		this.request = request;
	}
	@Override
	public final void run() {
		if(this.request.callback != null) {
			Drawable drawable = this.loader.owner.cache.getDrawable(this.request.index);
			if(drawable != null) {
				this.request.callback.onDrawableLoaded(drawable);
			}
		}
	}
}
