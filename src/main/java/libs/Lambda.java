/*
 * A callback with no arguments and no result, invoked through run.
 */
package libs;

public interface Lambda {
    void run();
}
