package libs;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * Drives the animators of its thread. Message 0 moves the animators waiting to start into the
 * running list; each frame (message 1) advances every running animator, ends those that finished
 * and schedules the next frame while any still run.
 */
public final class AnimationHandler extends Handler {
    public static final int FRAME_DELAY = 10;

    @Override
    public void handleMessage(Message msg) {
        ArrayList running = AnimatorHandle.runningAnimators.get();
        ArrayList delayed = AnimatorHandle.delayed.get();
        boolean callAgain = true;
        switch (msg.what) {
            case 0:
                ArrayList pending = AnimatorHandle.animating.get();
                // A frame loop already runs when something is running; it must not be doubled.
                if (running.size() > 0 || delayed.size() > 0) {
                    callAgain = false;
                }
                while (pending.size() > 0) {
                    ArrayList copy = (ArrayList) pending.clone();
                    pending.clear();
                    for (Object animator : copy) {
                        if (!running.contains(animator)) {
                            running.add(animator);
                        }
                    }
                }
                // fall through
            case 1:
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                ArrayList ready = AnimatorHandle.canceled.get();
                ready.addAll(delayed);
                for (Object animator : ready) {
                    delayed.remove(animator);
                    running.add(animator);
                }
                ready.clear();
                ArrayList ending = AnimatorHandle.ended.get();
                // animationFrame may end or cancel animators, so the list is walked by copy.
                ArrayList current = (ArrayList) running.clone();
                for (Object animator : current) {
                    if (running.contains(animator) && ((AnimatorHandle) animator).animationFrame(currentTime)) {
                        ending.add(animator);
                    }
                }
                if (ending.size() > 0) {
                    ArrayList done = (ArrayList) ending.clone();
                    ending.clear();
                    for (Object animator : done) {
                        ((AnimatorHandle) animator).removeFromFrame();
                    }
                }
                if (callAgain && (!running.isEmpty() || !delayed.isEmpty())) {
                    sendEmptyMessageDelayed(1, Math.max(0L, FRAME_DELAY - (AnimationUtils.currentAnimationTimeMillis() - currentTime)));
                }
                break;
            default:
                break;
        }
    }
}
