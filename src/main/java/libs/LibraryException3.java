/*
 * Checked exception that carries only a message string.
 */
package libs;

public class LibraryException3 extends Exception {
    public LibraryException3(java.lang.String str) {
        super(str);
    }
}
