/*
 * An immutable value with three getters; its fields are set once, through the package-private
 * constructor, by MetadataBuilder.
 */
package teldedor.burundiradio;

/**
 * Tags of one audio file, built by MetadataBuilder. Missing tags are empty strings.
 */
public final class Metadata {
	/**
	 * Built from a fresh builder, so all three fields are empty; empty() returns this one instance
	 * every time.
	 */
	private static final Metadata EMPTY = new MetadataBuilder().build();
	private final String artist;
	private final String album;
	private final String year;

	Metadata(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/**
	 * The shared result for a file whose tags could not be read.
	 */
	public static Metadata empty() {
		return EMPTY;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
