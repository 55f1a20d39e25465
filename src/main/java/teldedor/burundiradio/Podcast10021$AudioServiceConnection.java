/*
 * Binding callback for Podcast10021's audio service. Connect sets the service and the flag, then
 * redraws the rows and the menu; disconnect clears only the flag.
 */
package teldedor.burundiradio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.BaseAdapter;

/**
 * Stores the bound audio service for Podcast10021 and redraws the list and its menu with the
 * service's state.
 */
final class Podcast10021$AudioServiceConnection implements ServiceConnection {
	final Podcast10021 activity;
	Podcast10021$AudioServiceConnection(Podcast10021 activity) {
		this.activity = activity;
	}
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		this.activity.audioService = (AudioService)binder.getService();
		this.activity.audioServiceBound = true;
		BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
		// There is no adapter before the playlist is shown, and so there are no rows to redraw.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Rebuilds the options menu now that the service is bound.
		this.activity.invalidateOptionsMenu();
	}
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.audioServiceBound = false;
	}
}
