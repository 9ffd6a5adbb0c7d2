/*
 * Supplies an object on demand through a single no-argument get method.
 */
package libs;

public interface Provider3 {
    Object get();
}
