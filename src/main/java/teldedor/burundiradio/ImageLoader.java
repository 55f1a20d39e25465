/*
 * Decodes in two passes: a bounds-only pass reads the resource's size, then the real decode uses a
 * power-of-two sample size.
 */
package teldedor.burundiradio;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Sets a drawable resource on an ImageView, decoded at a size the GPU can show: the bitmap is
 * subsampled until it fits within maxWidth x maxHeight (1024 x 1024 while those are unknown).
 */
public final class ImageLoader {
	/**
	 * Written by MaxTextureSizeView on the main thread; they stay 0 until it has drawn once.
	 */
	static int maxWidth = 0;
	static int maxHeight = 0;
	private static final int DEFAULT_MAX = 1024;
	private ImageLoader() {
	}
	public static void load(ImageView imageView, Resources res, int drawableRes) {
		int width = maxWidth > 0 ? maxWidth : DEFAULT_MAX;
		int height = maxHeight > 0 ? maxHeight : DEFAULT_MAX;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, drawableRes, options);
		int sampleSize = 1;
		// Doubles until both sides fit. For example, 3000 x 2000 with 1024 limits gives 1500 x
		// 1000 at 2, which is still too wide, then 750 x 500 at 4, which fits.
		while(options.outWidth / sampleSize > width || options.outHeight / sampleSize > height)
			sampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		imageView.setImageBitmap(BitmapFactory.decodeResource(res, drawableRes, options));
	}
}
