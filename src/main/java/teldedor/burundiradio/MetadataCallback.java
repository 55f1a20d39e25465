/*
 * One-method callback that is handed the finished Metadata of a lookup.
 */
package teldedor.burundiradio;

/**
 * Receives the tags read by MetadataLoader or RemoteInfoTask.
 */
public interface MetadataCallback {
	void onMetadata(Metadata metadata);
}
