package libs;

import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Base of the animators: start, cancel and end a run, set its duration and timing, and keep the
 * StateCallback listeners told of its stages. A copy has its own listener list.
 */
public abstract class ActionContext implements Cloneable {

    /** The StateCallback listeners, or null when there are none. */
    public ArrayList stateCallbacks;

    public abstract void start();

    public abstract void cancel();

    public abstract void end();

    public abstract ActionContext withDuration(long duration);

    public abstract void setInterpolator(Interpolator interpolator);

    public void addListener(StateCallback listener) {
        if (stateCallbacks == null) {
            stateCallbacks = new ArrayList();
        }
        stateCallbacks.add(listener);
    }

    public void removeListener(StateCallback listener) {
        if (stateCallbacks != null) {
            stateCallbacks.remove(listener);
            if (stateCallbacks.isEmpty()) {
                stateCallbacks = null;
            }
        }
    }

    public void removeAllListeners() {
        stateCallbacks = null;
    }

    /** A field-by-field copy with its own listener list. */
    public ActionContext copy() {
        try {
            ActionContext copy = (ActionContext) super.clone();
            if (stateCallbacks != null) {
                copy.stateCallbacks = new ArrayList(stateCallbacks);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Object clone() {
        return copy();
    }
}
