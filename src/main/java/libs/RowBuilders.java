package libs;

import android.database.MatrixCursor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

/**
 * Fills the columns of a documents-provider row. The flags, icon and document id columns have
 * the same names in document and root rows.
 */
public final class RowBuilders {
    private RowBuilders() {
    }

    public static void setDocumentId(MatrixCursor.RowBuilder row, String docId) {
        row.add(Document.COLUMN_DOCUMENT_ID, docId);
    }

    public static void setFlags(MatrixCursor.RowBuilder row, int flags) {
        row.add(Document.COLUMN_FLAGS, flags);
    }

    public static void setIcon(MatrixCursor.RowBuilder row, int icon) {
        row.add(Document.COLUMN_ICON, icon);
    }

    public static void setRootId(MatrixCursor.RowBuilder row, String rootId) {
        row.add(Root.COLUMN_ROOT_ID, rootId);
    }

    /** A root offers documents of every type. */
    public static void setMimeTypes(MatrixCursor.RowBuilder row) {
        row.add(Root.COLUMN_MIME_TYPES, "*/*");
    }

    public static void setTitle(MatrixCursor.RowBuilder row, String title) {
        row.add(Root.COLUMN_TITLE, title);
    }

    public static void setRootDocumentId(MatrixCursor.RowBuilder row, String rootId) {
        row.add(Root.COLUMN_DOCUMENT_ID, rootId);
    }

    public static void setAvailableBytes(MatrixCursor.RowBuilder row, long bytes) {
        row.add(Root.COLUMN_AVAILABLE_BYTES, bytes);
    }

    public static void setSummary(MatrixCursor.RowBuilder row, String summary) {
        row.add(Root.COLUMN_SUMMARY, summary);
    }

    public static void writeDisplayName(MatrixCursor.RowBuilder row, String name) {
        row.add(Document.COLUMN_DISPLAY_NAME, name);
    }

    public static void writeLastModified(MatrixCursor.RowBuilder row, long lastModified) {
        row.add(Document.COLUMN_LAST_MODIFIED, lastModified);
    }

    public static void writeMimeType(MatrixCursor.RowBuilder row, String mimeType) {
        row.add(Document.COLUMN_MIME_TYPE, mimeType);
    }

    public static void writeSize(MatrixCursor.RowBuilder row, long size) {
        row.add(Document.COLUMN_SIZE, size);
    }
}
