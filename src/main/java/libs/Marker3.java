/*
 * Declares no members; a class marks itself by implementing it.
 */
package libs;

public interface Marker3 {

}
