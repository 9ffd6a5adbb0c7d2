package libs;

import android.graphics.Typeface;

/**
 * One row of the font viewer: the font file, its typeface (null when it could not be loaded), and
 * the name, upper-cased family and "(glyph count)" texts read from it.
 */
public final class FontInfo {
    public FileEntry7 file;
    public Typeface typeface;
    public String name;
    public String family;
    public String count;
}
