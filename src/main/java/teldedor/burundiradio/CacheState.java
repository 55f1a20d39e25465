/*
 * Enumerates cache entry states and maps each one to a display label.
 */
package teldedor.burundiradio;

import android.content.Context;

/**
 * Status of a cache entry; broadcast by name in STATUS_CHANGE.
 */
public enum CacheState {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED;

	/** The text a screen shows for the status ("" for NONE). */
	public String getLabel(Context context) {
		// Labels are looked up by ordinal, so cache_state_labels needs one entry per constant in
		// this order; adding or reordering constants needs the array changed to match.
		return context.getResources().getStringArray(R.array.cache_state_labels)[ordinal()];
	}
}
