/*
 * Walks a LinkedList's nodes under the list's lock, one step ahead. The constructor loads the head
 * and its value, and each next returns the prefetched value while moving on to the following node
 * with a non-null value. remove unlinks the node that next returned last.
 */
package libs;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

public final class LinkedListIterator implements Iterator {

    /**
     * Cleared by remove, so a second remove without a next in between reaches the illegal-state
     * error.
     */
    public LinkedList.Node lastRet;
    public final LinkedList list;
    public final LinkedList owner;
    public LinkedList.Node nextNode;
    public Object nextItem;

    public LinkedListIterator(LinkedList gl) {
        this.list = gl;
        this.owner = gl;
        ReentrantLock reentrantLock = gl.lock;
        reentrantLock.lock();
        try {
            LinkedList.Node head = gl.head;
            Object obj = null;
            this.nextNode = head;
            if (head != null) {
                obj = this.nextNode.value;
            }
            this.nextItem = obj;
        } finally {
            reentrantLock.unlock();
        }
    }

    @Override
    public final boolean hasNext() {
        // Relies on the prefetched node, so a value removed from the list after prefetching is
        // still returned.
        return this.nextNode != null;
    }

    @Override
    public final Object next() {
        LinkedList.Node node = this.nextNode;
        Object obj = null;
        if (node != null) {
            this.lastRet = node;
            Object obj2 = this.nextItem;
            ReentrantLock reentrantLock = this.owner.lock;
            reentrantLock.lock();
            try {
                node = (LinkedList.Node) node.next;
                // Nodes with null values are skipped, and a node whose next is itself sends the
                // walk back to the head.
                while (node != null) {
                    obj = node.value;
                    if (obj != null) {
                        break;
                    }
                    LinkedList.Node following = (LinkedList.Node) node.next;
                    if (node == following) {
                        node = this.list.head;
                    } else {
                        node = following;
                    }
                }
                this.nextNode = node;
                this.nextItem = obj;
                return obj2;
            } finally {
                reentrantLock.unlock();
            }
        }
        Dispatcher.throwNoSuchElement();
        return null;
    }

    @Override
    public final void remove() {
        LinkedList.Node node = this.lastRet;
        if (node != null) {
            this.lastRet = null;
            LinkedList gl = this.owner;
            ReentrantLock reentrantLock = gl.lock;
            reentrantLock.lock();
            try {
                // Unlinks only while the node still holds a value.
                if (node.value != null) {
                    gl.unlink(node);
                }
            } finally {
                reentrantLock.unlock();
            }
            return;
        }
        ErrorThrower.throwIllegalStateEmpty();
    }
}
