package teldedor.burundiradio;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The podcast settings. The screens read the player type from here.
 */
public class PodcastPreferences {
	static final String KEY_PLAYER_TYPE = "playerType";

	/**
	 * The stored player type, STREAM when none is stored.
	 */
	public static PlayerType getPlayerType(Context context) {
		String name = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name());
		return PlayerType.valueOf(name);
	}
}
