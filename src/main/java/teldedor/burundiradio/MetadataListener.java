/*
 * One-method callback that receives the StreamStats of a stream.
 */
package teldedor.burundiradio;

/**
 * Receives a live stream's statistics read by RemoteTrackInfoLoader.
 */
public interface MetadataListener {
	void onStreamStats(StreamStats stats);
}
