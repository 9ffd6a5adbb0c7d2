/*
 * Empty final subclass; all of its behaviour comes from AbstractEntry.
 */
package libs;

public final class DefaultEngine2 extends AbstractEntry {
}
