/*
 * Holds process-wide static state: a lock object, an entry list and a KeyedMap dispatcher.
 */
package libs;

import java.util.ArrayList;

public abstract class SharedState {
    public static final java.lang.Object lock = new java.lang.Object();
    public static final ArrayList entries = new ArrayList<>();
    public static final KeyedMap dispatcher = new KeyedMap();
}
