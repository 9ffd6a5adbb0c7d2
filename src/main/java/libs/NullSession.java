/*
 * NetFileSystem subclass that declares no members of its own.
 */
package libs;

public final class NullSession extends NetFileSystem {
}
