/*
 * Finds a BoundedStream by its long key id.
 */
package libs;

public interface KeyLookup {
   BoundedStream lookup(long keyId);
}
