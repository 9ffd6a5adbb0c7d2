/*
 * Callback with prepare, commit and cancel hooks, each receiving an ActionContext.
 */
package libs;

public interface StateCallback {

	void onPrepare(ActionContext ctx);

	void onCommit(ActionContext ctx);

	void onCancel(ActionContext ctx);
}
