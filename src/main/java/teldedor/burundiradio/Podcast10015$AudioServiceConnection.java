/*
 * Binding callback for the list screen's audio service. Connect sets the fields, syncs the
 * playlist, then redraws the rows and the menu.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Stores the bound audio service in the list screen and hands it the screen's playlist when it
 * holds the same one.
 */
final class Podcast10015$AudioServiceConnection implements ServiceConnection {
	final Podcast10015 podcast;
	Podcast10015$AudioServiceConnection(Podcast10015 podcast) {
		this.podcast = podcast;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.podcast.audioService = (AudioService)((ServiceBinder)service).getService();
		this.podcast.audioBound = true;
		// Runs only after audioService is assigned, so the sync sees the new service.
		this.podcast.syncPlaylistWithService(this.podcast.playlist);
		BaseAdapter adapter = (BaseAdapter)this.podcast.getListAdapter();
		// There is no adapter until a playlist is shown, and then there are no rows to redraw.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Rebuilds the options menu now that the service is bound.
		this.podcast.invalidateOptionsMenu();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.audioBound = false;
	}
}
