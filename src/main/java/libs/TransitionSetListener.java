package libs;

import java.util.ArrayList;

/**
 * Forwards a child transition's callbacks to the listeners of the owning set.
 */
public final class TransitionSetListener implements StateCallback {
    public final TransitionSet set;
    public final TransitionSet transition;

    public TransitionSetListener(TransitionSet transition, TransitionSet set) {
        this.transition = transition;
        this.set = set;
    }

    @Override // libs.StateCallback
    public final void onCommit(ActionContext action) {
    }

    @Override // libs.StateCallback
    public final void onPrepare(ActionContext action) {
        TransitionSet current = this.transition;
        // Forwards only in sequential mode with nothing pending; listeners get the set, not the
        // child.
        if (!current.playTogether && current.pending.size() == 0 && this.transition.listeners != null) {
            int numListeners = this.transition.listeners.size();
            for (int i = 0; i < numListeners; i++) {
                ((StateCallback) this.transition.listeners.get(i)).onPrepare(this.set);
            }
        }
    }

    @Override // libs.StateCallback
    public final void onCancel(ActionContext action) {
        action.removeListener(this);
        this.transition.pending.remove(action);
        ((TransitionNode) this.set.infoMap.get(action)).done = true;
        TransitionSet current = this.transition;
        // In sequential mode the set counts as cancelled only once every node is done.
        if (!current.playTogether) {
            ArrayList nodes = this.set.transitionList;
            int numTransitions = nodes.size();
            for (int i = 0; i < numTransitions; i++) {
                if (!((TransitionNode) nodes.get(i)).done) {
                    return;
                }
            }
            if (this.transition.listeners != null) {
                // Listeners are notified from a copy, so they can remove themselves during the
                // callback.
                ArrayList<StateCallback> tmpListeners = (ArrayList) this.transition.listeners.clone();
                int numListeners = tmpListeners.size();
                for (int i2 = 0; i2 < numListeners; i2++) {
                    tmpListeners.get(i2).onCancel(this.set);
                }
            }
            this.set.isRunning = false;
        }
    }
}
