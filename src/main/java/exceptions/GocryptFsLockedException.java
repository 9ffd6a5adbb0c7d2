/*
 * Checked exception for a locked gocryptfs filesystem. It keeps the explorer and its text in
 * public fields, and getMessage() stays null because no text is passed to the superclass.
 */
package exceptions;

import libs.GocryptFsExplorer;

public class GocryptFsLockedException extends Exception {

    public final String message;
    public final GocryptFsExplorer explorer;

    public GocryptFsLockedException(GocryptFsExplorer gocryptFsExplorer, String str) {
        explorer = gocryptFsExplorer;
        message = str;
    }
}
