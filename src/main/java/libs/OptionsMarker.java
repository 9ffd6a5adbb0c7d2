/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package libs;

public interface OptionsMarker {
}
