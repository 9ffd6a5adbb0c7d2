/*
 * Base state callback whose prepare and commit hooks do nothing.
 */
package libs;

public abstract class EmptyListener implements StateCallback {
    @Override
    public void onPrepare(ActionContext context) {
    }

    @Override
    public void onCommit(ActionContext context) {
    }
}
