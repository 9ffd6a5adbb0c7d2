package libs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The content types of a DOCX package ([Content_Types].xml): defaults by file extension and
 * overrides by part name. DEFAULT knows only the common image types.
 */
public final class Decoder {
    public static final Decoder DEFAULT;

    static {
        HashMap images = new HashMap();
        images.put("png", "image/png");
        images.put("gif", "image/gif");
        images.put("jpeg", "image/jpeg");
        images.put("jpg", "image/jpeg");
        images.put("tif", "image/tiff");
        images.put("tiff", "image/tiff");
        images.put("bmp", "image/bmp");
        DEFAULT = new Decoder(images, new HashMap());
    }

    public final Map extensionDefaults;
    public final Map overrides;

    public Decoder(Map extensionDefaults, Map overrides) {
        this.extensionDefaults = extensionDefaults;
        this.overrides = overrides;
    }

    /** A part name from the package ("/word/media/a.png") as a path inside the zip. */
    public static String toPartName(String partName) {
        return partName.startsWith("/") ? partName.substring(1) : partName;
    }

    /** The override for the path, else the default for its extension, else a known image type. */
    public NullableValue findContentType(String path) {
        Object type = overrides.get(path);
        if (type != null) {
            return NullableValue.of(type);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return NullableValue.EMPTY;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        type = extensionDefaults.get(extension);
        return NullableValue.of(type != null ? type : DEFAULT.extensionDefaults.get(extension));
    }
}
