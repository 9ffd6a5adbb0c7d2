/*
 * Declares an interface with no members to implement.
 */
package libs;

public interface EmptyMarker {
}
