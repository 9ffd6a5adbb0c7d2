/*
 * Callback taking an integer result, a target string and a FileEntry7.
 */
package libs;

public interface ResultListener2 {

    void onResult(int result, java.lang.String target, FileEntry7 entry);
}
