/*
 * Takes a Context so implementations can read the class names from it.
 */
package teldedor.burundiradio;

import android.content.Context;

/**
 * Supplies the fully-qualified class names of the screens that a list shows.
 */
public interface ClassNamesProvider {
	String[] getClassNamesArray(Context context);
}
