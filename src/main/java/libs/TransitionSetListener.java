package libs;

import java.util.ArrayList;

/**
 * Forwards a child transition's callbacks to the listeners of the owning set.
 */
public final class TransitionSetListener implements StateCallback {
    public final AnimatorGroup set;
    public final AnimatorGroup transition;

    public TransitionSetListener(AnimatorGroup transition, AnimatorGroup set) {
        this.transition = transition;
        this.set = set;
    }

    @Override // libs.StateCallback
    public final void onCommit(ActionContext action) {
    }

    @Override // libs.StateCallback
    public final void onPrepare(ActionContext action) {
        AnimatorGroup current = this.transition;
        // Forwards only while the group was not cancelled or ended as a whole and no animator is
        // pending; listeners get the set, not the child.
        if (!current.playTogether && current.pending.size() == 0 && this.transition.stateCallbacks != null) {
            int numListeners = this.transition.stateCallbacks.size();
            for (int i = 0; i < numListeners; i++) {
                ((StateCallback) this.transition.stateCallbacks.get(i)).onPrepare(this.set);
            }
        }
    }

    @Override // libs.StateCallback
    public final void onCancel(ActionContext action) {
        action.removeListener(this);
        this.transition.pending.remove(action);
        ((TransitionNode) this.set.infoMap.get(action)).done = true;
        AnimatorGroup current = this.transition;
        // Unless the group was cancelled or ended as a whole, it ends once every node is done.
        if (!current.playTogether) {
            ArrayList nodes = this.set.transitionList;
            int numTransitions = nodes.size();
            for (int i = 0; i < numTransitions; i++) {
                if (!((TransitionNode) nodes.get(i)).done) {
                    return;
                }
            }
            if (this.transition.stateCallbacks != null) {
                // Listeners are notified from a copy, so they can remove themselves during the
                // callback.
                ArrayList<StateCallback> tmpListeners = (ArrayList) this.transition.stateCallbacks.clone();
                int numListeners = tmpListeners.size();
                for (int i2 = 0; i2 < numListeners; i2++) {
                    tmpListeners.get(i2).onCancel(this.set);
                }
            }
            this.set.isRunning = false;
        }
    }
}
