package libs;

/** The data of an ID3v2 picture frame (APIC, PIC in v2.2): MIME type, picture type, description, image. */
public final class ImageFrame {
    public final String mimeType;
    public final int pictureType;
    public final String description;
    public final byte[] imageData;

    public ImageFrame(String mimeType, int pictureType, String description, byte[] imageData) {
        this.mimeType = mimeType;
        this.pictureType = pictureType;
        this.description = description;
        this.imageData = imageData;
    }
}
