package libs;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the names and the glyph count of a TrueType or OpenType font (the first font of a
 * collection) from its 'name' and 'maxp' tables. The stream is read forward only.
 */
public final class FontFile implements Closeable {
    public final DataInputStream in;
    public long position;
    /** Name records: platform, encoding, language, name id and the decoded text. */
    public final ArrayList<Object[]> names = new ArrayList<>();
    public String fullName, familyName;
    /** The full and family names in nameLocale, the default locale when the font was read. */
    public String localizedFullName, localizedFamilyName;
    public final Locale nameLocale;
    public int count;

    public FontFile(InputStream stream) throws IOException {
        in = new DataInputStream(stream);
        long fontOffset = 0;
        int tag = readInt();
        if (tag == 0x74746366) { // 'ttcf': use the first font of the collection
            readInt();
            readInt();
            fontOffset = readInt() & 0xFFFFFFFFL;
            skipTo(fontOffset);
            readInt();
        }
        int tables = readShort();
        skipTo(position + 6);
        long nameOffset = -1, maxpOffset = -1;
        for (int i = 0; i < tables; i++) {
            int tableTag = readInt();
            readInt();
            long offset = readInt() & 0xFFFFFFFFL;
            readInt();
            if (tableTag == 0x6E616D65) { // 'name'
                nameOffset = offset;
            } else if (tableTag == 0x6D617870) { // 'maxp'
                maxpOffset = offset;
            }
        }
        if (maxpOffset >= 0 && (nameOffset < 0 || maxpOffset < nameOffset)) {
            readMaxp(maxpOffset);
            readNames(nameOffset);
        } else {
            readNames(nameOffset);
            if (maxpOffset >= 0) {
                readMaxp(maxpOffset);
            }
        }
        fullName = getName(4, 0x0409);
        familyName = getName(1, 0x0409);
        nameLocale = Locale.getDefault();
        int language = languageId(nameLocale);
        localizedFullName = getName(4, language);
        localizedFamilyName = getName(1, language);
    }

    public final void readMaxp(long offset) throws IOException {
        skipTo(offset + 4);
        count = readShort();
    }

    public final void readNames(long offset) throws IOException {
        if (offset < 0) {
            return;
        }
        skipTo(offset);
        readShort();
        int records = readShort();
        long storage = offset + readShort();
        int[][] entries = new int[records][];
        for (int i = 0; i < records; i++) {
            entries[i] = new int[]{readShort(), readShort(), readShort(), readShort(), readShort(), readShort()};
        }
        // Strings may be stored in any order; they are read in one forward pass by offset.
        byte[] data = new byte[0];
        int end = 0;
        for (int[] e : entries) {
            end = Math.max(end, e[5] + e[4]);
        }
        if (end > 0) {
            skipTo(storage);
            data = new byte[end];
            in.readFully(data);
            position += end;
        }
        for (int[] e : entries) {
            int platform = e[0], encoding = e[1];
            Charset charset = platform == 1 && encoding == 0 ? Charset.forName("ISO-8859-1") : Charset.forName("UTF-16BE");
            if (platform == 1 && encoding != 0) {
                continue;
            }
            String text = new String(data, e[5], e[4], charset);
            names.add(new Object[]{platform, encoding, e[2], e[3], text});
        }
    }

    /**
     * The name nameId in the Windows language id language (an LCID), else in any variant of its
     * primary language, else for English: U.S. language 0x0409 also takes Unicode and Mac English
     * records. Null when the font has none.
     */
    public final String getName(int nameId, int language) {
        String primaryMatch = null, fallback = null;
        for (Object[] n : names) {
            if ((Integer) n[3] != nameId) {
                continue;
            }
            int platform = (Integer) n[0], lang = (Integer) n[2];
            String text = (String) n[4];
            if (platform == 3) {
                if (lang == language) {
                    return text;
                }
                if (primaryMatch == null && (lang & 0x3FF) == (language & 0x3FF)) {
                    primaryMatch = text;
                }
            } else if (language == 0x0409 && fallback == null && (platform == 0 || lang == 0)) {
                fallback = text;
            }
        }
        return primaryMatch != null ? primaryMatch : fallback;
    }

    /** The Windows language id (LCID) of a locale; 0x0409 (English) for unlisted languages. */
    public static int languageId(Locale locale) {
        String language = locale.getLanguage(), country = locale.getCountry();
        switch (language) {
            case "zh": return "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? ("TW".equals(country) ? 0x0404 : 0x0C04) : 0x0804;
            case "ja": return 0x0411;
            case "ko": return 0x0412;
            case "ru": return 0x0419;
            case "uk": return 0x0422;
            case "de": return 0x0407;
            case "fr": return 0x040C;
            case "it": return 0x0410;
            case "es": return 0x0C0A;
            case "pt": return "BR".equals(country) ? 0x0416 : 0x0816;
            case "pl": return 0x0415;
            case "cs": return 0x0405;
            case "nl": return 0x0413;
            case "sv": return 0x041D;
            case "tr": return 0x041F;
            case "el": return 0x0408;
            case "he": case "iw": return 0x040D;
            case "ar": return 0x0401;
            case "fa": return 0x0429;
            case "hi": return 0x0439;
            case "th": return 0x041E;
            case "vi": return 0x042A;
            case "id": case "in": return 0x0421;
            case "hu": return 0x040E;
            case "ro": return 0x0418;
            default: return 0x0409;
        }
    }

    public final int readInt() throws IOException {
        position += 4;
        return in.readInt();
    }

    public final int readShort() throws IOException {
        position += 2;
        return in.readUnsignedShort();
    }

    public final void skipTo(long offset) throws IOException {
        while (position < offset) {
            long skipped = in.skip(offset - position);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            position += skipped;
        }
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
