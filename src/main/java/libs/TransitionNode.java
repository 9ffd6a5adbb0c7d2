package libs;

/**
 * One animator of an AnimatorGroup; done is set when that animator has ended in the group's
 * current run (TransitionSetListener).
 */
public final class TransitionNode {
    public final ActionContext animation;
    public boolean done;

    public TransitionNode(ActionContext animation) {
        this.animation = animation;
    }
}
