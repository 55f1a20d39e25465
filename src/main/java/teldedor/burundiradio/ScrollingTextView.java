/*
 * A TextView that always reports itself focused and passes on only focus gains, so its focused
 * behaviour continues while other views or windows hold focus.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always report focus so that the marquee keeps scrolling
    @Override public boolean isFocused() { return true; }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus losses are dropped, so the unfocused handling never runs.
        if(focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Losing window focus is likewise ignored; only gains reach the superclass.
        if(focused) {
            super.onWindowFocusChanged(true);
        }
    }
}
