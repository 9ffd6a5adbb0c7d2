/*
 * Single-method test over any object; each implementation decides what true means.
 */
package libs;

public interface Predicate2 {
    boolean test(Object obj);
}
