/*
 * An empty final implementation of Marker12 with no members of its own.
 */
package libs;

public final class EmptyMarker4 implements Marker12 {
}
