package libs;

public abstract class AbstractHolder2 extends HolderBase {
    /**
     * Public and non-final, so any holder's target can be reassigned at any time.
     */
    public HolderTarget target;
}
