/*
 * Marker interface that extends Entry and adds no members of its own.
 */
package libs;

public interface AlgorithmMarker extends Entry {
}
