/*
 * Callback type that is handed to DrawableManager.load along with each index.
 */
package teldedor.burundiradio;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable that DrawableManager loaded, on the main thread.
 */
public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable);
}
