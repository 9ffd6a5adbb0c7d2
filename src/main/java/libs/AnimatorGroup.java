package libs;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * Plays its animators together, startDelay ms after start. Listeners hear onCommit when the
 * animators start, onPrepare when the group is cancelled while it runs, and onCancel once every
 * animator has ended (AnimatorHandle's order of stages).
 */
public final class AnimatorGroup extends ActionContext {
    public final ArrayList children = new ArrayList();
    public long startDelay;
    public boolean running;
    public boolean waiting;
    public int pending;
    public Handler handler;
    public final Runnable delayedStart = new Runnable() {
        @Override
        public void run() {
            startNow();
        }
    };

    /** Adds an animator that runs with the others. */
    public AnimatorGroup play(ActionContext animator) {
        children.add(animator);
        animator.addListener(new EmptyListener() {
            @Override
            public void onCancel(ActionContext ctx) {
                if (running && --pending <= 0) {
                    finish();
                }
            }
        });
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
        running = true;
        pending = children.size();
        notifyListeners(1);
        for (int i = 0; i < children.size(); i++) {
            ((ActionContext) children.get(i)).start();
        }
        if (children.isEmpty()) {
            finish();
        }
    }

    @Override
    public void cancel() {
        if (waiting) {
            handler.removeCallbacks(delayedStart);
            waiting = false;
        }
        if (running) {
            notifyListeners(0);
            for (int i = 0; i < children.size(); i++) {
                ((ActionContext) children.get(i)).cancel();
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
        if (running) {
            // Each animator jumps to its final value.
            for (int i = 0; i < children.size(); i++) {
                ((ActionContext) children.get(i)).end();
            }
            finish();
        }
    }

    /** Ends the run once: the end stage is told a single time. */
    public void finish() {
        if (running) {
            running = false;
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
        for (int i = 0; i < children.size(); i++) {
            ((ActionContext) children.get(i)).withDuration(duration);
        }
        return this;
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        for (int i = 0; i < children.size(); i++) {
            ((ActionContext) children.get(i)).setInterpolator(interpolator);
        }
    }
}
