package libs;

/**
 * What a UPnP action element carries as its content: the filter that answers it when this app is
 * the device, and the result of its last call when this app is the control point.
 */
public final class RequestState extends AbstractBase {
    public ItemFilter2 filter;
    public ActionResult result;

    public final ItemFilter2 getFilter() {
        return filter;
    }

    public final void setFilter(ItemFilter2 filter) {
        this.filter = filter;
    }

    public final void setResult(ActionResult result) {
        this.result = result;
    }

    /** The last result; an empty one (status 0) before the first call. */
    public final ActionResult getResponse() {
        return result != null ? result : new ActionResult();
    }
}
