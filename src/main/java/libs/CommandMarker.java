/*
 * Empty interface that declares no methods.
 */
package libs;

public interface CommandMarker {
}
