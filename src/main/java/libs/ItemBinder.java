/*
 * Binder whose bind does nothing for any view or position.
 */
package libs;

public final class ItemBinder extends AbstractBase {
	@Override
	public final void bind(final android.view.View view, final int i) {
	}
}
