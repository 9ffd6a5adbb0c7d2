/*
 * Read-only file system over a single MOBI book file given as the source entry. Listing parses the
 * whole book into a MobiBook and keeps it in book. Opening an entry treats the entry name as a
 * number and picks what it means from the path prefix: under /link/ it is mapped to a text
 * section, under /image/ it is an image record read from the source, and otherwise it is a section
 * index. Delete, rename, write, move and folder creation all throw, while file creation and
 * thumbnails return null.
 */
package libs;

import android.graphics.Bitmap;

import com.fenbemex.ProgressListener;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Pattern;

public final class ArchiveProvider2 extends AbstractFileSystem {
    /**
     * Parsed book, replaced on every listEntries call. openInputStream reads sections and image
     * records from it.
     */
    public MobiBook book;
    public final FileEntry7 source;

    /** Paths inside a MOBI book (EncryptionChecker opens them with this file system). */
    public static final Pattern keyPattern;

    static {
        // Groups are parent path, book base name, extension and inner path, and the extension
        // match is case-insensitive. For example, "a/b/Book.MOBI/3" gives "a/b", "Book", "MOBI"
        // and "3".
        keyPattern = Pattern.compile("(.*?)/([^/]+)\\.(?i)(mobi|prc|azw)/(.*?)$");
    }

    public ArchiveProvider2(FileEntry7 source) {
        this.source = source;
    }

    @Override
    public final boolean delete(FileEntry7 entry, int i, ProgressListener listener, boolean z) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 rename(FileEntry7 entry, String str) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 writeEntry(ContentSource contentSource, long j, String str, ProgressListener listener, Properties properties, boolean z) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 move(FileEntry7 entry, String str, ProgressListener listener) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 listEntries(String str, TypeProbe action) {
        // Every listing builds and loads a fresh book, replacing the previous one. No entry object
        // is returned from here.
        MobiBook mobiBook = new MobiBook();
        this.book = mobiBook;
        mobiBook.load(this.source, 0);
        return null;
    }

    @Override
    public final String resolvePath(String str) {
        return str;
    }

    @Override
    public final InputStream openInputStream(int i, long j, FileEntry7 entry) {
        try {
            // Loads the book on first use, so streams can be opened without an earlier listing.
            if (this.book == null) {
                list(this.source.path, null);
            }
            // Entry names are section or record numbers, parsed with -1 as the fallback value
            // passed in.
            int m1 = AppUtils4.parseIntOr(-1, entry.getName());
            if (entry.path.startsWith(this.source.path + "/link/")) {
                MobiBook mobiBook = this.book;
                // For link entries the number goes through findOffset. A negative result passes
                // null instead of a section.
                int i2 = mobiBook.findOffset(m1);
                CountingInputStream2 mediaInputStream = new MediaInputStream(i2 >= 0 ? mobiBook.getSection(i2) : null);
                mediaInputStream.mimeType = "text/html";
                mediaInputStream.charsetName = Charsets.DEFAULT.name();
                return mediaInputStream;
            } else if (entry.path.startsWith(this.source.path + "/image/")) {
                // Image entries look the number up in the book's record map and read that byte
                // range from the source file. A missing key yields null, and the resulting
                // exception is caught below.
                ContentRange range = (ContentRange) ((HashMap) this.book.recordMap).get(m1);
                CountingInputStream2 mediaInputStream2 = new MediaInputStream(new ByteStream(range.readChunk(this.source)));
                mediaInputStream2.mimeType = "image/*";
                return mediaInputStream2;
            } else {
                // Any other entry under the book reads the section at that index directly.
                CountingInputStream2 mediaInputStream3 = new MediaInputStream(this.book.getSection(m1));
                mediaInputStream3.mimeType = "text/html";
                mediaInputStream3.charsetName = Charsets.DEFAULT.name();
                return mediaInputStream3;
            }
        } catch (Throwable th) {
            // Every failure, including parse errors while loading the book, is logged under the
            // Explorer tag and reported as a null stream.
            AppLogger.errorTagged("Explorer", StringUtils2.toLogString(th));
            return null;
        }
    }

    @Override
    public final int getFlags() {
        return 262144;
    }

    @Override
    public final FileEntry7 createFile(String str, ProgressListener listener) {
        return null;
    }

    @Override
    public final Bitmap getThumbnail(int i, int i2, String str) {
        return null;
    }

    @Override
    public final FileEntry7 createFolder(String str) {
        throw AbstractFileSystem.unsupported();
    }

    @Override
    public final FileEntry7 getEntry(String str) {
        return FileEntry7.create(str, "", this, false);
    }

    /**
     * Child path for section number i. For example, source path "/x/b.mobi" with i = 4 gives
     * "/x/b.mobi/4".
     */
    public final String pathFor(int i) {
        return this.source.path + "/" + i;
    }
}
