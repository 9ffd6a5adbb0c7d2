package libs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The calls of one client: those waiting to run and those running, so that they can be found and canceled. */
public final class CallQueue {
    public final ArrayDeque readyCalls = new ArrayDeque();
    public final ArrayDeque runningSyncCalls = new ArrayDeque();

    public synchronized void executed(CallInfo call) {
        runningSyncCalls.add(call);
    }

    public synchronized void finished(CallInfo call) {
        if (!runningSyncCalls.remove(call)) {
            throw new AssertionError("Call wasn't in-flight!");
        }
    }

    public synchronized List runningCalls() {
        return Collections.unmodifiableList(new ArrayList(runningSyncCalls));
    }
}
