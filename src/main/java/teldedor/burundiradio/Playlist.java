/*
 * Keeps two lists of the same AudioItems: items stays in source order, while order is rebuilt by
 * shuffle and setShuffleMode. Every index here, including currentIndex, getItem and moveToNext,
 * refers to order. After each rebuild, reorder finds the current item again, so the track that was
 * playing stays current. The fields are package-private, and PlaylistBuilder fills them after
 * construction.
 */
package teldedor.burundiradio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks a screen shows and the player plays, in play order, with the current track, the
 * shuffle and repeat modes and the player's state. Built by PlaylistBuilder, stored by
 * PlaylistStorage. The id names the screen's list ("Folder/name"); its folder holds the assets.
 */
public class Playlist {

	final String id;
	final String name;
	String description = "";
	String type = "";
	long creationTime;
	long modificationTime;
	String owner = "";
	PlaylistExpandMode expandMode = PlaylistExpandMode.AUTOMATIC;
	ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	PlaybackState playerState = PlaybackState.Stopped;
	/** The tracks in the order of the arrays or the feed. */
	final List<AudioItem> items;
	/** The same tracks in play order. */
	final List<AudioItem> order;
	/**
	 * A position in order, or -1 when no track is current; setCurrentIndex only ever stores -1 or
	 * a valid index.
	 */
	int currentIndex = -1;

	Playlist(String id, String name, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		// The caller's list is kept as is, while order is a separate copy, so rebuilding order
		// leaves items untouched.
		this.items = items;
		this.order = new ArrayList<AudioItem>(items);
	}

	/** Whether an entry of the track arrays is a feed, so that the manager must expand it. */
	static boolean isExpandable(Context context, int typesArrayId, int filesArrayId) {
		for (String type : context.getResources().getStringArray(typesArrayId)) {
			// One FEED entry is enough to return true; the remaining entries are not examined.
			if (StreamDescriptor.parse(type) == StreamDescriptor.FEED) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	/** The asset folder: the part of the id before its first "/", "" when there is none. */
	public String getFolder() {
		int slash = id.indexOf('/');
		// For example, "Music/Morning" gives "Music", and "Morning" gives "".
		return slash < 0 ? "" : id.substring(0, slash);
	}

	/** The same list (same id), whichever copy. */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** The very same object. */
	public boolean matches(Playlist other) {
		return this == other;
	}

	/** Another copy of the same list. */
	public boolean differs(Playlist other) {
		// True for the same id on a different object, that is, a second copy of the list.
		return isSamePlaylist(other) && !matches(other);
	}

	public boolean hasId(String playlistId) {
		return id.equals(playlistId);
	}

	public boolean hasSameOrder(Playlist other) {
		// A null list or a different length never counts as the same order; items are compared
		// only when the lengths match.
		if (other == null || other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			// Compared position by position in play order, so the same tracks shuffled differently
			// do not match.
			if (!AudioItem.isSame(order.get(i), other.order.get(i))) {
				return false;
			}
		}
		return true;
	}

	public int size() {
		return order.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < order.size();
	}

	/** The track at a play position, null for an invalid one. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? order.get(index) : null;
	}

	public String getItemUri(int index) {
		return isValidIndex(index) ? order.get(index).getUri() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		// An out-of-range value, such as 5 in a 3-track list, clears the current track to -1
		// instead of failing.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public boolean isCurrentIndex(int index) {
		// The index >= 0 test keeps -1 from matching while no track is current.
		return index >= 0 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < order.size(); i++) {
			// When a track appears twice, the first position wins.
			if (order.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < order.size(); i++) {
			// Matches the exact string, and the first position wins.
			if (order.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public PlaybackState getPlayerState() {
		return playerState;
	}

	public void setPlaybackState(PlaybackState state) {
		playerState = state;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	/** SEQUENTIAL puts the tracks back in the order of the arrays; the current track stays current. */
	public void setShuffleMode(ShuffleMode mode) {
		shuffleMode = mode;
		// Only SEQUENTIAL reorders; setting SHUFFLE just records the mode, and shuffle must be
		// called separately.
		if (mode == ShuffleMode.SEQUENTIAL) {
			reorder(items);
		}
	}

	/** Puts the tracks in a random order; the current track stays current. */
	public void shuffle() {
		// A copy is required because reorder clears order before adding the new list; passing
		// order itself would leave the list empty.
		List<AudioItem> shuffled = new ArrayList<AudioItem>(order);
		Collections.shuffle(shuffled);
		reorder(shuffled);
	}

	private void reorder(List<AudioItem> newOrder) {
		AudioItem current = getCurrentItem();
		order.clear();
		order.addAll(newOrder);
		// The same object is searched for, so the current track is found at its new place; a track
		// moved from 0 to 2 gives currentIndex 2.
		currentIndex = current == null ? -1 : order.indexOf(current);
	}

	/**
	 * Moves to the next track and tells whether there is one. A track that ended is repeated with
	 * ONE_TRACK; the end of the list goes back to the start with ALL_TRACKS, else it stays there.
	 */
	public boolean moveToNext(SkipReason reason) {
		if (order.isEmpty()) {
			return false;
		}
		// Only an automatic skip repeats the track: MANUAL moves on even in ONE_TRACK, and so does
		// a list with no current track.
		if (repeatMode == RepeatMode.ONE_TRACK && reason != SkipReason.MANUAL && currentIndex >= 0) {
			return true;
		}
		// From -1 this moves to 0, so the first call starts the list.
		if (currentIndex + 1 < order.size()) {
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
		} else {
			// At the end without ALL_TRACKS, the index stays on the last track.
			return false;
		}
		return true;
	}

	/** Moves to the previous track; before the first one, to the last with ALL_TRACKS. */
	public boolean moveToPrevious() {
		// From 0 or -1 this falls through; with ALL_TRACKS and 3 tracks, index 0 goes to 2.
		if (currentIndex > 0) {
			currentIndex--;
		} else if (repeatMode == RepeatMode.ALL_TRACKS && !order.isEmpty()) {
			currentIndex = order.size() - 1;
		} else {
			return false;
		}
		return true;
	}
}
