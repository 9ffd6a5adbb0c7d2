package libs;

import java.util.concurrent.CopyOnWriteArrayList;

/** The SSH server's event bus: every fired Event goes to each registered listener. */
public final class EventService {
    private static final EventService instance = new EventService();
    public final CopyOnWriteArrayList<Visitor> listeners = new CopyOnWriteArrayList<>();

    public static EventService getInstance() {
        return instance;
    }

    public void addListener(Visitor listener) {
        listeners.add(listener);
    }

    public void fire(Event event) {
        for (Visitor listener : listeners) {
            try {
                listener.onEvent(event);
            } catch (Throwable e) {
                LimbOps.log(3, "Caught exception from event listener", e);
            }
        }
    }
}
