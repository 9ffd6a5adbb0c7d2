/*
 * Abstract queue base whose addAll passes each element of another collection through the
 * subclass's add.
 */
package libs;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public abstract class BaseQueue extends AbstractCollection implements Queue
{
    protected BaseQueue()
    {
    }


    @Override
    public boolean addAll(Collection collection) {
        // A null argument throws NullPointerException, and the queue itself is rejected through
        // ErrorThrower, since adding a collection to itself would grow it while it is being
        // iterated.
        if(collection == null) {
            throw new NullPointerException();
        } else if(collection == this) {
            ErrorThrower.throwIllegalArgument();
            return false;
        } else {
            boolean changed = false;
            Iterator iterator = collection.iterator();

            while(iterator.hasNext()) {
                java.lang.Object element = iterator.next();
                this.add(element);
                // changed becomes true after the first element whatever add returns, so only an
                // empty collection yields false.
                changed = true;
            }

            return changed;
        }
    }

    @Override
    public abstract boolean add(java.lang.Object element);
}
