/*
 * Holds an enabled flag, a name, a HashSet and an AtomicReference so each SsdpMessage can be
 * tested by DlnaFileSystem.checkDevice against that same state.
 */
package libs;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public final class ConditionalFilter {
    public final boolean enabled;
    public final java.lang.String name;
    public final HashSet seen;
    public final AtomicReference ref;

    public ConditionalFilter(boolean enabled, java.lang.String name, HashSet seen, AtomicReference ref) {
        this.enabled = enabled;
        this.name = name;
        this.seen = seen;
        this.ref = ref;
    }

    public final boolean test(SsdpMessage message) {
        return DlnaFileSystem.checkDevice(this.enabled, this.name, this.seen, this.ref, message);
    }
}
