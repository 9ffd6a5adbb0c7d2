/*
 * Marker interface with no members. PairKey implements it as one kind of key.
 */
package libs;

public interface KeyBase {
}
