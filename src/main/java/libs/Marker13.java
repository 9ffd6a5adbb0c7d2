/*
 * An empty interface with no methods; implementing it adds only the type.
 */
package libs;

public interface Marker13 {
}
