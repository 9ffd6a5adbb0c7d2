package libs;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays its animators together, startDelay ms after start. Listeners hear onCommit when the
 * animators start, onPrepare when the group is cancelled while it runs, and onCancel once every
 * animator has ended (AnimatorHandle's order of stages): each animator reports to the group
 * through a TransitionSetListener.
 */
public final class AnimatorGroup extends ActionContext {
    /** One TransitionNode per animator, in the order they were added. */
    public final ArrayList transitionList = new ArrayList();
    /** Each animator's node. */
    public final HashMap infoMap = new HashMap();
    /** The animators of the current run that have not ended yet. */
    public final ArrayList pending = new ArrayList();
    /**
     * Set when the group itself is cancelled or ended: its animators' ends then no longer end the
     * group, which has told its listeners already (TransitionSetListener reads it under this name).
     */
    public boolean playTogether;
    public boolean isRunning;
    /** Hears each animator's cancel and end for the group. */
    public final TransitionSetListener setListener = new TransitionSetListener(this, this);
    public long startDelay;
    public boolean waiting;
    public Handler handler;
    public final Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            startNow();
        }
    };

    /** Adds an animator that runs with the others. */
    public AnimatorGroup play(ActionContext animator) {
        TransitionNode node = new TransitionNode(animator);
        transitionList.add(node);
        infoMap.put(animator, node);
        return this;
    }

    @Override
    public void start() {
        cancel();
        if (startDelay > 0) {
            if (handler == null) {
                handler = new Handler(Looper.myLooper());
            }
            waiting = true;
            handler.postDelayed(delayedStart, startDelay);
        } else {
            startNow();
        }
    }

    public void startNow() {
        waiting = false;
        playTogether = false;
        isRunning = true;
        notifyListeners(1);
        if (transitionList.isEmpty()) {
            finish();
            return;
        }
        pending.clear();
        for (int i = 0; i < transitionList.size(); i++) {
            TransitionNode node = (TransitionNode) transitionList.get(i);
            node.done = false;
            node.animation.removeListener(setListener);
            node.animation.addListener(setListener);
            pending.add(node.animation);
        }
        for (int i = 0; i < transitionList.size(); i++) {
            ((TransitionNode) transitionList.get(i)).animation.start();
        }
    }

    @Override
    public void cancel() {
        if (waiting) {
            handler.removeCallbacks(delayedStart);
            waiting = false;
        }
        if (isRunning) {
            playTogether = true;
            notifyListeners(0);
            for (int i = 0; i < transitionList.size(); i++) {
                ((TransitionNode) transitionList.get(i)).animation.cancel();
            }
            finish();
        }
    }

    @Override
    public void end() {
        if (waiting) {
            handler.removeCallbacks(delayedStart);
            startNow();
        }
        if (isRunning) {
            playTogether = true;
            // Each animator jumps to its final value.
            for (int i = 0; i < transitionList.size(); i++) {
                ((TransitionNode) transitionList.get(i)).animation.end();
            }
            finish();
        }
    }

    /** Ends the run once: the end stage is told a single time. */
    public void finish() {
        if (isRunning) {
            isRunning = false;
            notifyListeners(2);
        }
    }

    public void notifyListeners(int stage) {
        if (stateCallbacks == null) {
            return;
        }
        ArrayList list = (ArrayList) stateCallbacks.clone();
        for (int i = 0; i < list.size(); i++) {
            StateCallback callback = (StateCallback) list.get(i);
            if (stage == 0) {
                callback.onPrepare(this);
            } else if (stage == 1) {
                callback.onCommit(this);
            } else {
                callback.onCancel(this);
            }
        }
    }

    @Override
    public ActionContext withDuration(long duration) {
        for (int i = 0; i < transitionList.size(); i++) {
            ((TransitionNode) transitionList.get(i)).animation.withDuration(duration);
        }
        return this;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        for (int i = 0; i < transitionList.size(); i++) {
            ((TransitionNode) transitionList.get(i)).animation.setInterpolator(interpolator);
        }
    }
}
