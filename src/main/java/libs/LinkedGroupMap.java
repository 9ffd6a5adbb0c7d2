package libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Values grouped by pool key, the groups kept in least-recently-used order: get moves a key's
 * group to the front and takes its newest value, removeLast takes a value from the group used
 * longest ago. Keys that are not stored go back to their key pool.
 */
public final class LinkedGroupMap {
    public final byte kind;
    private final Group head = new Group(null);
    private final HashMap keyToGroup = new HashMap();

    public LinkedGroupMap(byte kind) {
        this.kind = kind;
    }

    public void put(PoolNode key, Object value) {
        Group group = (Group) keyToGroup.get(key);
        if (group == null) {
            group = new Group(key);
            linkBefore(head, group);
            keyToGroup.put(key, group);
        } else {
            key.offer();
        }
        group.values.add(value);
    }

    public Object get(PoolNode key) {
        Group group = (Group) keyToGroup.get(key);
        if (group == null) {
            group = new Group(key);
            keyToGroup.put(key, group);
        } else {
            key.offer();
            unlink(group);
        }
        linkBefore(head.next, group);
        return group.removeLast();
    }

    public Object removeLast() {
        for (Group last = head.prev; last != head; last = head.prev) {
            Object removed = last.removeLast();
            if (removed != null) {
                return removed;
            }
            unlink(last);
            keyToGroup.remove(last.key);
            last.key.offer();
        }
        return null;
    }

    private static void unlink(Group group) {
        group.prev.next = group.next;
        group.next.prev = group.prev;
    }

    private static void linkBefore(Group next, Group group) {
        group.next = next;
        group.prev = next.prev;
        next.prev.next = group;
        next.prev = group;
    }

    private static final class Group {
        final PoolNode key;
        final ArrayList values = new ArrayList();
        Group prev = this;
        Group next = this;

        Group(PoolNode key) {
            this.key = key;
        }

        Object removeLast() {
            int size = values.size();
            return size > 0 ? values.remove(size - 1) : null;
        }
    }
}
