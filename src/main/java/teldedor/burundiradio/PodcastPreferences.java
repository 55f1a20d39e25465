/*
 * Settings screen built from the podcast_preferences XML; other screens call the static
 * getPlayerType instead of reading the preferences themselves.
 */
package teldedor.burundiradio;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The podcast settings screen (the play mode: stream, or download then play). The screens read
 * the player type from here.
 */
public class PodcastPreferences extends SherlockPreferenceActivity {
	/**
	 * This key must match the one the preference XML stores under, or the stored choice is never
	 * read.
	 */
	static final String KEY_PLAYER_TYPE = "playerType";

	/**
	 * The stored player type, STREAM when none is stored.
	 */
	public static PlayerType getPlayerType(Context context) {
		// The stored string must be an exact PlayerType constant name; valueOf throws
		// IllegalArgumentException for anything else.
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name());
		return PlayerType.valueOf(name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_preferences);
	}
}
