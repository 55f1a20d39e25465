/*
 * Carries one track's identity (uri and type) and display metadata, and travels between components
 * as a Parcelable. The type decides how the player opens it and what the screens offer, through
 * the is... predicates.
 */
package teldedor.burundiradio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: an entry of the four track arrays, or an episode of a feed. The uri is
 * the asset name (under the playlist folder), the remote file, the stream or the enclosure URL;
 * it is also the cache key. The duration is in seconds, 0 when unknown.
 */
public class AudioItem implements Parcelable {

	final String uri;
	final String title;
	final String description;
	final StreamDescriptor type;
	/**
	 * The metadata fields start as empty strings and are filled after construction, for example by
	 * the Parcel creator below.
	 */
	String artist = "";
	String album = "";
	String year = "";
	String date = "";
	int duration;

	AudioItem(String uri, String title, String description, StreamDescriptor type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/**
	 * The item AudioService reports before its first track: empty uri, title and description, type
	 * FILE.
	 */
	static AudioItem empty() {
		return new AudioItem("", "", "", StreamDescriptor.FILE);
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public StreamDescriptor getType() {
		return type;
	}

	public String getArtist() {
		return artist;
	}

	/** The album, or for an episode the title of its feed. */
	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	/** The publication date as the feed gives it (see DateParser), "" when none. */
	public String getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	/** Whether the uri means something to others, so that shared text names it. */
	public boolean includesUri() {
		// Every type but ASSET counts as naming something outside the app, so only asset names are
		// left out of shared text.
		return type != StreamDescriptor.ASSET;
	}

	public boolean isAsset() {
		return type == StreamDescriptor.ASSET;
	}

	public boolean isLocalFile() {
		return type.isLocal();
	}

	/** A remote file, which can be downloaded into the cache. */
	public boolean isDownloadable() {
		return type == StreamDescriptor.FILE;
	}

	public boolean isLive() {
		return type.isLiveStream();
	}

	/** A feed that was not expanded: nothing to play. */
	public boolean isUnplayable() {
		return type == StreamDescriptor.FEED;
	}

	/**
	 * Identity is uri plus type only; title and metadata are ignored. Example: the same URL as
	 * FILE and as a live stream are not the same item.
	 */
	public boolean isSameAs(AudioItem other) {
		return other != null && uri.equals(other.uri) && type == other.type;
	}

	/**
	 * Two nulls count as the same; a null and a non-null item never do.
	 */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a == b || (a != null && a.isSameAs(b));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(date);
		out.writeInt(duration);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates the arguments left to right, so uri, title, description and type are
			// read in the order they were written. Enum valueOf throws IllegalArgumentException
			// for a name that is not a StreamDescriptor constant.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), StreamDescriptor.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.date = in.readString();
			item.duration = in.readInt();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
