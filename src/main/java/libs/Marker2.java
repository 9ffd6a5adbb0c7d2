/*
 * Declares no methods; implementing it adds only the type.
 */
package libs;

public interface Marker2 {
}
