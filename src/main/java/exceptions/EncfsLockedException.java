/*
 * Checked exception for a locked EncFS filesystem. It keeps the explorer and its text in public
 * fields, and getMessage() stays null because no text is passed to the superclass.
 */
package exceptions;

import libs.EncfsExplorer;

public class EncfsLockedException extends Exception {

    public final String message;
    public final EncfsExplorer filesystem;

    public EncfsLockedException(EncfsExplorer encfsExplorer, String str) {
        filesystem = encfsExplorer;
        message = str;
    }
}
