/*
 * Caches drawables as bitmaps so that any drawable type can be stored. A drawable that is not a
 * BitmapDrawable is drawn onto a new bitmap first, and each lookup rebuilds a BitmapDrawable from
 * the cached bitmap. The context is held weakly. Once the context is collected, getDrawable
 * returns null while contains still reports true for cached indexes.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

/**
 * Keeps bitmaps in a Picasso LruCache keyed by the decimal string of the index. For example,
 * index 12 is stored under "12".
 */
public final class DrawableCache implements DrawableStore {
	private WeakReference contextRef = null;
	private final LruCache cache;
	public DrawableCache(Context context) {
		this.cache = new LruCache(context);
		this.contextRef = new WeakReference(context);
	}
	@Override
	public final Drawable getDrawable(int index) {
		Bitmap bitmap = this.cache.get(Integer.toString(index));
		Context context;
		Resources res = null;
		if(this.contextRef != null && (context = (Context)this.contextRef.get()) != null) {
			res = context.getResources();
		}
		// Each call wraps the bitmap in a new BitmapDrawable, so two lookups of one index return
		// different instances.
		return (bitmap != null && res != null) ? new BitmapDrawable(res, bitmap) : null;
	}
	@Override
	public final void putDrawable(int index, Drawable drawable) {
		Bitmap bitmap = null;
		if(drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable)drawable).getBitmap();
		}
		else {
			int width = drawable.getIntrinsicWidth();
			// A drawable with no intrinsic size, such as one reporting -1, is drawn on a 1x1
			// bitmap, because createBitmap rejects zero or negative sizes.
			width = width > 0 ? width : 1;
			int height = drawable.getIntrinsicHeight();
			height = height > 0 ? height : 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		if(bitmap != null) {
			this.cache.set(Integer.toString(index), bitmap);
		}
	}
	@Override
	public final boolean contains(int index) {
		return (this.cache.get(Integer.toString(index)) != null);
	}
}
