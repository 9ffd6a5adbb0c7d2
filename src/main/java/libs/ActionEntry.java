package libs;

/** The entry an action registry keeps for one action context. */
public final class ActionEntry {
    public final ActionContext context;

    public ActionEntry(ActionContext context) {
        this.context = context;
    }
}
