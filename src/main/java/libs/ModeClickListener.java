/*
 * Click listener that passes its dialog and the clicked view to ListenerHolder: mode 0 calls the
 * primary handler, and any other mode calls the secondary one.
 */
package libs;

public final class ModeClickListener implements android.view.View.OnClickListener
{
	public final byte mode;
	public final OperationProgressDialog controller;

    public ModeClickListener(OperationProgressDialog controller, byte mode)
    {
		this.mode = mode;
		this.controller = controller;
    }

	@Override
    public final void onClick(android.view.View v)
    {
		switch(this.mode)
		{
		case 0:
			ListenerHolder.handlePrimaryClick(this.controller, v);
		break;
		default:
			ListenerHolder.handleSecondaryClick(this.controller, v);
		break;
		}
    }
}
