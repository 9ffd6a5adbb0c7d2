/*
 * Interface with one method that accepts or rejects a name string.
 */
package libs;

public interface NameFilter {
    boolean accept(String str);
}
