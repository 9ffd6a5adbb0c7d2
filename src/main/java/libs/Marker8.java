/*
 * Declares no methods; implementing it only tags a type as Marker8.
 */
package libs;

public interface Marker8 {
}
