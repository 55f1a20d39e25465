/*
 * Parses track-type names from resources and answers two questions about a type.
 */
package teldedor.burundiradio;

import java.util.Locale;

/**
 * Type of a track, named in the <Screen>_track_types arrays: "asset" (a file packaged under
 * assets/<folder>/), "file" (a remote audio file), "stream" (a live stream) or "feed" (an RSS
 * feed that expands into one track per episode).
 */
public enum StreamDescriptor {
	ASSET, FILE, STREAM, FEED;

	static StreamDescriptor parse(String name) {
		// Surrounding spaces and case are ignored, so " Stream " gives STREAM; an unknown name
		// throws IllegalArgumentException.
		return valueOf(name.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	public boolean isLocal() {
		return this == ASSET;
	}
}
