package libs;

/** The data of an ID3v2 comment frame (COMM, COM in v2.2): language, short description and text. */
public final class CommentFrame {
    public final String language;
    public final String description;
    public final String text;

    public CommentFrame(String language, String description, String text) {
        this.language = language;
        this.description = description;
        this.text = text;
    }
}
