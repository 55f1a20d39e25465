/*
 * Drains the owner's request queue one request at a time. Each index is served from the cache when
 * possible; otherwise it is read from the owner's typed array, cached, and delivered through the
 * owner's handler. The context and array are read through weak references, and the owner reloads
 * the array after it has been collected. A request that can't be loaded is dropped with no
 * callback.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class DrawableLoader implements Runnable {
	final DrawableManager owner;
	DrawableLoader(DrawableManager owner) {
		this.owner = owner;
	}
	@Override
	public final void run() {
		// Holding this loader's lock keeps two runs of the same loader from draining the queue at
		// once.
		synchronized(this) {
			while(this.owner.queue.size() > 0) {
				DrawableRequest request = (DrawableRequest)this.owner.queue.remove(0);
				if(request != null) {
					// Both checks are needed because getDrawable can return null while contains is
					// true, as DrawableCache does once its context is gone.
					if(this.owner.cache.contains(request.index) && this.owner.cache.getDrawable(request.index) != null) {
						/* Already cached: deliver through the owner's handler */
						this.owner.handler.post(new CachedDelivery(this, request));
						continue;
					}
					Context context = null;
					TypedArray typedArray = null;
					if(this.owner.contextRef != null) {
						context = (Context)this.owner.contextRef.get();
					}
					if(this.owner.typedArrayRef != null) {
						typedArray = (TypedArray)this.owner.typedArrayRef.get();
					}
					if(typedArray == null && context != null) {
						this.owner.loadTypedArray(context.getResources());
						if(this.owner.typedArrayRef != null) {
							typedArray = (TypedArray)this.owner.typedArrayRef.get();
						}
					}
					if(context != null && typedArray != null && request != null) {
						// Indexes that are negative, at or above 0x00ffffff, or past the array
						// length are skipped. For example, index 5 with a 3-entry array loads
						// nothing.
						if(request.index >= 0 && request.index < 0x00ffffff && request.index < typedArray.length()) {
							try {
								Drawable drawable = typedArray.getDrawable(request.index);
								if(drawable != null) {
									this.owner.cache.putDrawable(request.index, drawable);
									/* Deliver the freshly loaded drawable through the owner's handler */
									this.owner.handler.post(new DrawableDelivery(this, request, drawable));
								}
							}
							catch(Resources.NotFoundException e) {
								/* Resource not found: skip this request */
							}
						}
					}
				}
			}
		}
	}
}
