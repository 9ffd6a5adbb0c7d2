/*
 * Subclass of ReservedBase that adds no members of its own.
 */
package libs;

public final class EmptyExtension extends ReservedBase {
}
