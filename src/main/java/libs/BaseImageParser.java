package libs;

/**
 * Body of an ID3v2 picture frame: the constructor undoes unsynchronisation when the tag uses it
 * and hands the bytes to parseBody, which fills the MIME type, picture type, description and
 * image bytes.
 */
public abstract class BaseImageParser {
    public String mimeType;
    public byte pictureType;
    public ImageInfo description;
    public byte[] imageData;

    public BaseImageParser(boolean unsynchronisation, byte[] data) throws ParseException2 {
        parseBody(unsynchronisation ? BaseFrame.resynchronise(data) : data);
    }

    public abstract void parseBody(byte[] data);
}
