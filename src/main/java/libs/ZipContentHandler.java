package libs;

import java.io.IOException;

/**
 * Receives the entries of a zip stream once all of them are read (Init.readZipEntries).
 */
public interface ZipContentHandler {
    java.lang.Object apply(ZipContents contents) throws IOException;
}
