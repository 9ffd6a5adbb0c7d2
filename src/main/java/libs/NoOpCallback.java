/*
 * Empty Sink2 implementation that adds no behaviour of its own.
 */
package libs;

public final class NoOpCallback implements Sink2 {}
