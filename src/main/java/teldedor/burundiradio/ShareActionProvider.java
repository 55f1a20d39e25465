package teldedor.burundiradio;

import android.content.Context;
import android.content.Intent;

/**
 * The share item's action provider, named by the menus' android:actionProviderClass.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}
	public void a(String historyFileName) {
		setShareHistoryFileName(historyFileName);
	}
	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
