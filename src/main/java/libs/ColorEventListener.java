/*
 * Reacts to dispatched events by setting the owner's outbound object active once an event arrives
 * whose code equals -16776961.
 */
package libs;

public final class ColorEventListener
    implements Visitor
{

    public final EventDispatcher2 owner;

    public ColorEventListener(final EventDispatcher2 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onEvent(final Event errorinfo)
    {
        if (errorinfo.code == -16776961)
            this.owner.outbound.setActive(true);
    }
}
