package libs;


import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Queue view of a deque that inserts and removes elements at the head of the deque (last in, first out).
 */
public final class DequeQueue<E> extends AbstractQueue<E> implements Queue<E>, Serializable
{
    /**
     * Changes made through this view and through the deque act on the same storage.
     */
    public final NodeList2<E> deque;
    
    public DequeQueue(NodeList2<E> deque)
    {
        this.deque = deque;
    }
    
    /**
     * Same steps as offer(); keep the two in step when changing either.
     */
    @Override
    /**
     * Inserts the specified element at the head of the deque.
     */
    public final boolean add(E e)
    {
        if (e != null)
        {
            NodeList2<E> deque = this.deque;
            Object[] elements = deque.elements;
            // Steps head back one slot with wraparound. The mask only wraps correctly when the
            // array length is a power of two, e.g. head 0 with length 16 gives 15.
            int head = deque.head - 1 & elements.length - 1;
            deque.head = head;
            elements[head] = e;
            // Head meeting tail means the slot just filled was the last free one, so the array
            // grows after the store, never before.
            if (head == deque.tail)
                deque.doubleCapacity();
            return true;
        }
        // Null is refused because an empty slot holds null; element() and remove() treat null as
        // empty.
        Assert.failNull("e == null");
        return false;
    }
    
    @Override
    /**
     * Removes all of the elements from this collection; this collection will be empty after returning.
     */
    public final void clear()
    {
        this.deque.clear();
    }
    
    @Override
    /**
     * Returns true if this collection contains the specified element.
     */
    public final boolean contains(Object o)
    {
        return this.deque.contains(o);
    }
    
    @Override
    /**
     * Returns true if this collection contains all of the elements in the specified collection.
     */
    public final boolean containsAll(Collection<?> objects)
    {
        return this.deque.containsAll(objects);
    }
    
    @Override
    /**
     * Retrieves, but does not remove, the head of this queue.
     */
    @SuppressWarnings("unchecked")
    public final E element()
    {
        NodeList2<E> deque = this.deque;
        // A null slot at head means the deque is empty, since null elements are never stored.
        Object first = deque.elements[deque.head];
        if (first != null)
            return (E)first;
        
        Failures.noSuchElement();
        return null;
    }
    
    /**
     * This and the other unsupported operations throw instead of using the AbstractQueue defaults.
     */
    @Override
    /**
     * Not supported.
     */
    public final void forEach(Consumer<? super E> action)
    {
        throw new UnsupportedOperationException("DOCX-Queues-forEach");
    }
    
    @Override
    /**
     * Returns true if this collection contains no elements.
     */
    public final boolean isEmpty()
    {
        return this.deque.isEmpty();
    }
    
    @Override
    /**
     * Returns an iterator over the elements in this collection.
     */
    public final Iterator<E> iterator()
    {
        return this.deque.iterator();
    }
    
    /**
     * Never returns false for lack of room, since the array grows when full.
     */
    @Override
    /**
     * Inserts the specified element at the head of the deque.
     */
    public final boolean offer(E e)
    {
        if (e != null)
        {
            NodeList2<E> deque = this.deque;
            Object[] elements = deque.elements;
            int head = deque.head - 1 & elements.length - 1;
            deque.head = head;
            elements[head] = e;
            if (head == deque.tail)
                deque.doubleCapacity();
            return true;
        }
        Assert.failNull("e == null");
        return false;
    }
    
    @Override
    /**
     * Not supported.
     */
    public final Stream<E> parallelStream()
    {
        throw new UnsupportedOperationException("DOCX-Queues-parallelStream");
    }
    
    @Override
    /**
     * Retrieves, but does not remove, the head of this queue, or returns null if this queue is empty.
     */
    public final E peek()
    {
        return this.deque.peekFirst();
    }
    
    @Override
    /**
     * Retrieves and removes the head of this queue, or returns null if this queue is empty.
     */
    public final E poll()
    {
        return this.deque.pollFirst();
    }
    
    @Override
    /**
     * Retrieves and removes the head of this queue. This method differs from poll() only in that it fails if this queue is empty.
     */
    public final E remove()
    {
        // A null from pollFirst can only mean empty, because nulls are never added.
        E first = this.deque.pollFirst();
        if (first != null)
            return first;
        
        Failures.noSuchElement();
        return null;
    }
    
    @Override
    /**
     * Removes all of this collection's elements that are also contained in the specified collection.
     */
    public final boolean removeAll(Collection<?> c)
    {
        return this.deque.removeAll(c);
    }
    
    @Override
    /**
     * Not supported.
     */
    public final boolean removeIf(Predicate<? super E> predicate)
    {
        throw new UnsupportedOperationException("DOCX-Queues-removeIf");
    }
    
    @Override
    /**
     * Retains only the elements in this collection that are contained in the specified collection.
     */
    public final boolean retainAll(Collection<?> c)
    {
        return this.deque.retainAll(c);
    }
    
    @Override
    /**
     * Returns the number of elements in this collection.
     */
    public final int size()
    {
        return this.deque.size();
    }
    
    @Override
    /**
     * Not supported.
     */
    public final Spliterator<E> spliterator()
    {
        throw new UnsupportedOperationException("DOCX-Queues-spliterator");
    }
    
    @Override
    /**
     * Not supported.
     */
    public final Stream<E> stream()
    {
        throw new UnsupportedOperationException("DOCX-Queues-stream");
    }
    
    @Override
    /**
     * Returns an array containing all of the elements in this collection.
     */
    public final Object[] toArray()
    {
        return this.deque.toArray();
    }
    
    @Override
    /**
     * Returns the string form of the underlying deque.
     */
    public final String toString()
    {
        return this.deque.toString();
    }
    
    @Override
    /**
     * Returns an array containing all of the elements in this collection; the runtime type of the returned array is that of the specified array.
     */
    public final <T> T[] toArray(T[] out)
    {
        return this.deque.toArray(out);
    }
    
    @Override
    /**
     * Removes a single instance of the specified element from this collection, if it is present.
     */
    public final boolean remove(Object o)
    {
        return this.deque.remove(o);
    }
}
