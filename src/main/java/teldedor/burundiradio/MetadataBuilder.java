/*
 * Setters return this for chaining, and build creates a new Metadata on each call, so one builder
 * can be built from more than once.
 */
package teldedor.burundiradio;

/**
 * Collects the tags read from a file; null values become empty strings. Title, duration and genre
 * are accepted from the readers, but no screen shows them.
 */
public final class MetadataBuilder {
	private String artist = "";
	private String album = "";
	private String year = "";

	/**
	 * Returns without storing anything, so the title never reaches Metadata; setDuration and
	 * setGenre do the same.
	 */
	public MetadataBuilder setTitle(String title) {
		return this;
	}

	public MetadataBuilder setArtist(String artist) {
		// Null becomes an empty string, so the Metadata getters never return null.
		this.artist = (artist != null) ? artist : "";
		return this;
	}

	public MetadataBuilder setAlbum(String album) {
		this.album = (album != null) ? album : "";
		return this;
	}

	public MetadataBuilder setYear(String year) {
		this.year = (year != null) ? year : "";
		return this;
	}

	public MetadataBuilder setDuration(String duration) {
		return this;
	}

	public MetadataBuilder setGenre(String genre) {
		return this;
	}

	public Metadata build() {
		return new Metadata(artist, album, year);
	}
}
