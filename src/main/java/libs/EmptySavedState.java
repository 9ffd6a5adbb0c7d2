package libs;

/**
 * The empty saved state: the one instance EMPTY_STATE stands for "no state saved".
 */
public final class EmptySavedState extends AbsSavedState {
    public static final EmptySavedState EMPTY_STATE = new EmptySavedState();

    private EmptySavedState() {
    }
}
