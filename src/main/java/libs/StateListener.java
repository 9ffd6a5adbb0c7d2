/*
 * Callback for integer mode and state changes, plus reset.
 */
package libs;

public interface StateListener {
    void onModeChanged(final int p0);

    void onStateChanged(final int p0);

    void reset();
}
