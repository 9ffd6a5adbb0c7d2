/*
 * Empty marker interface with no members, constants or default methods.
 */
package libs;

public interface EncfsMarker {
}
