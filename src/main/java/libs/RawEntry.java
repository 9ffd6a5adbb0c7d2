package libs;

/**
 * One tag match of ReleaseSearch: the text fields CoverArtTask.mergeResult copies into a
 * CacheKey (extra is the match's comment, imageUrl its front cover).
 */
public final class RawEntry {
    public final String title;
    public final String artist;
    public final String album;
    public final String date;
    public final String genre;
    public final String track;
    public final String extra;
    public final String imageUrl;

    public RawEntry(String title, String artist, String album, String date, String genre, String track, String extra, String imageUrl) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.date = date;
        this.genre = genre;
        this.track = track;
        this.extra = extra;
        this.imageUrl = imageUrl;
    }
}
