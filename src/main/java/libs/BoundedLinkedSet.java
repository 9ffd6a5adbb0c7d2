package libs;

import java.util.LinkedHashSet;

public final class BoundedLinkedSet extends LinkedHashSet {
    // Re-adding moves an element to the end; the oldest entry is dropped once 30 are held.
    @Override
    @SuppressWarnings("unchecked")
    public final boolean add(Object element) {
        // Locking on the set keeps the remove, evict and add steps together against other add
        // calls.
        synchronized (this) {
            remove(element);
            if (!isEmpty() && size() >= 30) {
                remove(iterator().next());
            }
            return super.add(element);
        }
    }
}
