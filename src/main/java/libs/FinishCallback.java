/*
 * Single-method callback for work that has completed.
 */
package libs;

public interface FinishCallback {

    void onFinished();
}
