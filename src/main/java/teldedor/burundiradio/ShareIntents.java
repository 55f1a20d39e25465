/*
 * Static factory with no instances; the text comes from share_text, formatted with app_name as its
 * argument.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.content.Intent;

/**
 * The plain-text intent the dashboard's share item sends.
 */
public final class ShareIntents {
	private ShareIntents() {
	}
	public static Intent create(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text, context.getString(R.string.app_name)));
		return intent;
	}
}
