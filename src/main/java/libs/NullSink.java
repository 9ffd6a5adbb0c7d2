/*
 * Provides a Sink2 implementation that declares no members of its own.
 */
package libs;

public final class NullSink implements Sink2 {
}
