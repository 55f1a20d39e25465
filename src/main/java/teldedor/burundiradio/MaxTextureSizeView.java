/*
 * Added to a layout only to take a measurement: the first onDraw copies the canvas's bitmap limits
 * into ImageLoader's static fields, which later calls to load use.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty view that reads the largest bitmap the hardware canvas can draw into ImageLoader's
 * limits when it is first drawn, then takes itself out of the layout.
 */
public class MaxTextureSizeView extends View {
	public MaxTextureSizeView(Context context) {
		super(context);
		setClickable(false);
		setFocusable(false);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		ImageLoader.maxWidth = canvas.getMaximumBitmapWidth();
		ImageLoader.maxHeight = canvas.getMaximumBitmapHeight();
		// Removal is posted rather than done inside onDraw, so the parent's children are not
		// changed while it is drawing.
		post(new Runnable() {
			@Override
			public void run() {
				// The check skips removal when the view has already been detached.
				if(getParent() instanceof ViewGroup)
					((ViewGroup)getParent()).removeView(MaxTextureSizeView.this);
			}
		});
	}
}
