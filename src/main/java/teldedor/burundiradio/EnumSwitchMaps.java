/*
 * Holds one lookup table per enum, mapping a constant's ordinal to a case number counted from 1,
 * so code can switch on that number. Constants that aren't listed keep the default 0. Each entry
 * sits in its own try block, so a constant missing at run time throws NoSuchFieldError and leaves
 * only that entry at 0.
 */
package teldedor.burundiradio;

final class EnumSwitchMaps {
	/**
	 * Each table is sized from values(), so every ordinal has a slot even when no number is
	 * assigned to it.
	 */
	static final int[] shuffleMode = new int[ShuffleMode.values().length];
	static final int[] playlistStatus;
	static final int[] playbackState;
	static final int[] repeatMode;
	static {
		try {
			EnumSwitchMaps.shuffleMode[ShuffleMode.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.shuffleMode[ShuffleMode.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		playlistStatus = new int[PlaylistStatus.values().length];
		try {
			EnumSwitchMaps.playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		// playbackState maps Preparing to 1, Stopped 2, Playing 3 and Paused 4; any other
		// PlaybackState constant reads 0.
		playbackState = new int[PlaybackState.values().length];
		try {
			EnumSwitchMaps.playbackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.playbackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.playbackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.playbackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {}
		repeatMode = new int[RepeatMode.values().length];
		try {
			EnumSwitchMaps.repeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {}
		try {
			EnumSwitchMaps.repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {}
	}
}
