package app.data.track;

/**
 * Represents an audio track with metadata including ID, title, artists, album, cover, and path/URL.
 * Equality is based on tracks sharing the same title.
 */
public class Track {
    private int id;
    private String title;
    private String cover;
    private String url;
    private String path;
    private String artist;
    private String album;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Track track = (Track) o;

        // A null title throws a NullPointerException here and in hashCode, so a title must be set
        // before tracks are compared or hashed.
        return title.equals(track.title);
    }

    /**
     * Sets the track title.
     *
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the track URL.
     *
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets the track path.
     *
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets the track artist string.
     *
     */
    public void setArtist(String artist) {
        this.artist = artist;
    }

    /**
     * Sets the track album name.
     *
     * @param album name of the album containing this track
     */
    public void setAlbum(String album) {
        this.album = album;
    }

    /**
     * Sets the track ID.
     *
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets the album cover identifier or URL.
     *
     * @param cover identifier or URL for the track's album cover
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public int hashCode() {
        // Kept in line with equals, so the title alone decides hash-based lookups.
        return title.hashCode();
    }
}
