/*
 * Forwards each FileEntry7 given to isVpType to ActionNames.handle, together with the key,
 * ArchiveJob and callback fixed at construction, then returns false.
 */
package libs;

public final class RequestHandler2 extends TypeProbe
{
    public final ActionNames dispatcher;
    public final java.lang.String key;
    public final ArchiveJob target;
    public final RequestCallback callback;

    public RequestHandler2(final ActionNames dispatcher, final java.lang.String key, final ArchiveJob target, final RequestCallback callback)
    {
        super();
        this.dispatcher = dispatcher;
        this.key = key;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public boolean isVpType(final FileEntry7 rp)
    {
        final ArchiveJob builder = this.target;
        final RequestCallback callback = this.callback;
        this.dispatcher.handle(rp, this.key, builder, callback);
        return false;
    }
}
