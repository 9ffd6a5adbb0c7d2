package libs;

/**
 * Animation callback that resets the state of a {@link ReleaseTarget}.
 */
public final class AnimationStateListener extends EmptyListener {

    /**
     * Creates a new listener.
     * @param owner the target whose state is reset
     * @param key 0 to clear the active flag, any other value to redraw the view
     */
    public AnimationStateListener(final ReleaseTarget owner, final byte key) {
        super();
        mode = key;
        this.owner = owner;
    }

    public final byte mode;
    public final ReleaseTarget owner;

    /**
     * onPrepare and onCancel act the same way, so a cancelled animation leaves the same state as
     * one that ran. Mode 0 clears the active flag. Any other mode redraws the view and clears its
     * dirty flag.
     */
    @Override
    public final void onPrepare(final ActionContext animation) {
        switch (mode) {
        default:
            final ParentView view = owner.view;
            view.invalidate();
            view.dirty = false;
            break;

        case 0:
            owner.active = false;
            break;
        }
    }

    @Override
    public final void onCancel(final ActionContext animation) {
        switch (mode) {
        default:
            final ParentView view = owner.view;
            view.invalidate();
            view.dirty = false;
            break;

        case 0:
            owner.active = false;
            break;
        }
    }

}
