/*
 * An InterruptedException that carries a FileEntry7, so a catcher can read the entry.
 */
package exceptions;

import libs.FileEntry7;

public class FoundException extends InterruptedException {

    public final FileEntry7 entry;

    public FoundException(FileEntry7 fileEntry) {
        this.entry = fileEntry;
    }
}
