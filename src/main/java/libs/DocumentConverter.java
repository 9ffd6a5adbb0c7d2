package libs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/**
 * Converts a DOCX document (docx, dotx, docm) to an HTML page for the content viewer: the
 * document is copied to the target file, read (HtmlBuilder.buildNode) and converted with the
 * default style map (MultiCallback kinds 20 and 21); its images are written beside the page in
 * workDir. outputPath is the page; pages maps lookup keys of extra pages the conversion made to
 * their MappedEntry (the viewer serves them by key): DOCX makes none, its page and images are
 * plain files.
 */
public final class DocumentConverter {
    public final InputStream input;
    public final File workDir;
    public final LinkedHashMap pages = new LinkedHashMap();
    public Object outputPath;

    public DocumentConverter(InputStream input, File workDir) {
        this.input = input;
        this.workDir = workDir;
    }

    /**
     * Writes workDir/index.html from the document; toLabel and dateLabel name the sender and date
     * lines of documents that carry them (DOCX has none, so they are not written).
     */
    public void convert(String extension, File target, String toLabel, String dateLabel) throws IOException {
        try {
            StreamCopier.copyToStream(input, SdFileSystem.openForWrite(target, false), 65536);
        } finally {
            IoUtils.closeQuietly(input);
        }
        ViewOptions defaults = ViewOptions.DEFAULT;
        ViewOptions options = new ViewOptions(defaults.name, defaults.hidden, defaults.sortBy, defaults.sortOrder,
                defaults.showHidden, defaults.foldersFirst, new MultiCallback(workDir, (byte) 6));
        InputStream document = new java.io.FileInputStream(target);
        String body;
        try {
            body = (String) ((ParseResult) ReaderHolder.parse(document,
                    new MultiCallback(new ReaderHolder(options, (byte) 26), (byte) 20))).value;
        } catch (IoRuntimeException e) {
            throw e.cause;
        } finally {
            IoUtils.closeQuietly(document);
        }
        File page = new File(workDir, "index.html");
        String title = StringUtils2.escapeHtml(extension.toUpperCase(java.util.Locale.ROOT));
        IoUtils3.writeText("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>", SdFileSystem.openForWrite(page, false), StandardCharsets.UTF_8);
        outputPath = page.getPath();
    }
}
