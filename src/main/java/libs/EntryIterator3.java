/*
 * Declares adding an entry under a predicate, resetting, iterating and removing.
 */
package libs;

import java.util.Iterator;

public interface EntryIterator3 extends Marker14 {
   boolean add(Entry entry, Predicate3 predicate);

   void reset();

   Iterator iterator();

   void remove();
}
