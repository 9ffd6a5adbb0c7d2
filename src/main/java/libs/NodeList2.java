package libs;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A double-ended queue in a circular array whose length is a power of two: head is the index of
 * the first element, tail the index after the last. Null elements are refused, since an empty
 * slot holds null. Callers read elements, head and tail directly.
 */
public final class NodeList2<E> extends AbstractCollection<E> {
    public Object[] elements;
    public int head;
    public int tail;

    public NodeList2() {
        elements = new Object[16];
    }

    public NodeList2(Collection<? extends E> items) {
        int capacity = 8;
        while (capacity <= items.size()) {
            capacity <<= 1;
        }
        elements = new Object[capacity];
        for (E item : items) {
            addLast(item);
        }
    }

    /** Doubles the array once head has met tail, keeping the order of the elements. */
    public void doubleCapacity() {
        int n = elements.length;
        int right = n - head;
        Object[] grown = new Object[n << 1];
        System.arraycopy(elements, head, grown, 0, right);
        System.arraycopy(elements, 0, grown, right, head);
        elements = grown;
        head = 0;
        tail = n;
    }

    public void addLast(E e) {
        if (e == null) {
            throw new NullPointerException("e == null");
        }
        elements[tail] = e;
        tail = (tail + 1) & (elements.length - 1);
        if (tail == head) {
            doubleCapacity();
        }
    }

    @Override
    public boolean add(E e) {
        addLast(e);
        return true;
    }

    @SuppressWarnings("unchecked")
    public E peekFirst() {
        return (E) elements[head];
    }

    @SuppressWarnings("unchecked")
    public E pollFirst() {
        E result = (E) elements[head];
        if (result == null) {
            return null;
        }
        elements[head] = null;
        head = (head + 1) & (elements.length - 1);
        return result;
    }

    @Override
    public int size() {
        return (tail - head) & (elements.length - 1);
    }

    @Override
    public boolean isEmpty() {
        return head == tail;
    }

    @Override
    public void clear() {
        int mask = elements.length - 1;
        for (int i = head; i != tail; i = (i + 1) & mask) {
            elements[i] = null;
        }
        head = tail = 0;
    }

    @Override
    public boolean remove(Object o) {
        if (o == null) {
            return false;
        }
        int mask = elements.length - 1;
        for (int i = head; i != tail; i = (i + 1) & mask) {
            if (o.equals(elements[i])) {
                isIndexValid(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the element at array index i, closing the gap from whichever end is nearer.
     * Returns true when the elements after i moved back one slot (so an iterator at i stays put).
     */
    public boolean isIndexValid(int i) {
        Object[] es = elements;
        int mask = es.length - 1;
        int front = (i - head) & mask;
        int back = (tail - i) & mask;
        if (front >= ((tail - head) & mask)) {
            throw new ConcurrentModificationException();
        }
        if (front < back) {
            for (int j = i; j != head; j = (j - 1) & mask) {
                es[j] = es[(j - 1) & mask];
            }
            es[head] = null;
            head = (head + 1) & mask;
            return false;
        }
        for (int j = i; j != ((tail - 1) & mask); j = (j + 1) & mask) {
            es[j] = es[(j + 1) & mask];
        }
        tail = (tail - 1) & mask;
        es[tail] = null;
        return true;
    }

    @Override
    public Iterator<E> iterator() {
        return new Iterator<E>() {
            private int cursor = head;
            private int fence = tail;
            private int last = -1;

            @Override
            public boolean hasNext() {
                return cursor != fence;
            }

            @Override
            @SuppressWarnings("unchecked")
            public E next() {
                if (cursor == fence) {
                    throw new NoSuchElementException();
                }
                E result = (E) elements[cursor];
                if (tail != fence || result == null) {
                    throw new ConcurrentModificationException();
                }
                last = cursor;
                cursor = (cursor + 1) & (elements.length - 1);
                return result;
            }

            @Override
            public void remove() {
                if (last < 0) {
                    throw new IllegalStateException();
                }
                if (isIndexValid(last)) {
                    cursor = (cursor - 1) & (elements.length - 1);
                    fence = tail;
                }
                last = -1;
            }
        };
    }
}
