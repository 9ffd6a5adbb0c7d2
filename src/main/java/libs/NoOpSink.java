/*
 * Implements Sink2 without declaring any members of its own.
 */
package libs;

public final class NoOpSink implements Sink2 {
}
