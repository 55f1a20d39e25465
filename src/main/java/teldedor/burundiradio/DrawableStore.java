/*
 * Storage contract DrawableManager uses for loaded drawables, keyed by typed-array index.
 */
package teldedor.burundiradio;

import android.graphics.drawable.Drawable;

/**
 * Drawables kept by their index in the manager's typed array.
 */
public interface DrawableStore {
	Drawable getDrawable(int index);
	void putDrawable(int index, Drawable drawable);
	boolean contains(int index);
}
