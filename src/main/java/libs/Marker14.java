/*
 * Declares no members, so implementing it adds nothing but the type.
 */
package libs;

public interface Marker14 {
}
