/*
 * Yields another iterator's elements in comparator order by reading the whole source into a list
 * and sorting it first.
 */
package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class SortedIterator extends AbstractLookaheadIterator {
    public final Iterator source;
    public final Comparator comparator;
    public Iterator sortedIterator;

    public SortedIterator(Iterator iterator, Comparator comparator) {
        this.source = iterator;
        this.comparator = comparator;
    }

    @Override
    public final void computeNext() {
        Iterator it;
        if (!this.nextComputed) {
            ArrayList<Object> arrayList = new ArrayList<Object>();
            while (true) {
                it = this.source;
                if (!it.hasNext()) break;
                arrayList.add(it.next());
            }
            Collections.sort(arrayList, this.comparator);
            this.sortedIterator = arrayList.iterator();
        }
        if (this.hasNextValue = this.sortedIterator.hasNext()) {
            this.nextValue = this.sortedIterator.next();
        }
    }
}
