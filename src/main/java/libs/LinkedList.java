package libs;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A doubly linked deque guarded by one lock, the list that LinkedListIterator walks. An unlinked
 * node loses its value; a former head also links to itself, so that an iterator standing on it
 * starts again from the head.
 */
public final class LinkedList {
    public final ReentrantLock lock = new ReentrantLock();
    public Node head;
    public Node tail;

    public static final class Node {
        public Object value;
        public Node prev;
        public Node next;
    }

    /** Takes node out of the list; the caller holds lock. */
    public void unlink(Node node) {
        Node p = node.prev;
        Node n = node.next;
        if (p == null) {
            head = n;
        } else {
            p.next = n;
        }
        if (n == null) {
            tail = p;
        } else {
            n.prev = p;
        }
        node.value = null;
        if (p == null) {
            node.next = node;
        }
    }
}
