/*
 * Holds several lists and a map, all empty at construction; enqueue wraps a code and its arguments
 * in a DispatchEvent and appends it to messages.
 */
package libs;

import java.util.ArrayList;
import java.util.HashMap;

public final class EventDispatcher {

    public final ArrayList listeners = new ArrayList();
    public final ArrayList tasks = new ArrayList();

    public final ArrayList events;

    public final HashMap cache;

    public final ArrayList observers;

    public final ArrayList queue;

    public final ArrayList messages;

    public EventDispatcher() {
        new HashMap();
        events = new ArrayList();
        cache = new HashMap();
        observers = new ArrayList();
        queue = new ArrayList();
        messages = new ArrayList();
    }

    /**
     * Events are kept in call order; ArrayList is unsynchronized, so calls from several threads
     * need outside locking.
     */
    public final void enqueue(int what, Object... objs) {
        messages.add(new DispatchEvent(what, objs));
    }
}
