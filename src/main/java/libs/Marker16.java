/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package libs;

public interface Marker16 {
}
