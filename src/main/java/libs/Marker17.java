/*
 * Declares no members, so implementing it only tags a type.
 */
package libs;

public interface Marker17 {
}
