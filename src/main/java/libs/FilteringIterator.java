/*
 * Wraps an iterator and yields only the items the predicate accepts, looking ahead one item at a
 * time. hasNext pulls from the source until an item passes or the source ends, then caches that
 * outcome. next hands out the cached item and clears the cache. Removal is not supported.
 */
package libs;

import java.util.Iterator;

public final class FilteringIterator implements Iterator {
   /**
    * True while a look-ahead result is cached, so repeated hasNext calls do not advance the
    * source.
    */
   public boolean fetched;
   public boolean hasCurrent;
   public final Iterator source;
   public java.lang.Object current;
   public final Predicate2 predicate;

   public FilteringIterator(Iterator source, Predicate2 predicate) {
      this.source = source;
      this.predicate = predicate;
   }

   @Override
   public final boolean hasNext() {
      if(!this.fetched) {
         while(true) {
            if(!this.source.hasNext()) {
               this.hasCurrent = false;
               break;
            }

            // Rejected items are consumed from the source and never returned.
            java.lang.Object item = this.source.next();
            this.current = item;
            if(this.predicate.test(item)) {
               this.hasCurrent = true;
               break;
            }
         }

         this.fetched = true;
      }

      return this.hasCurrent;
   }

   @Override
   public final java.lang.Object next() {
      if(!this.fetched) {
         this.hasCurrent = this.hasNext();
      }

      if(this.hasCurrent) {
         // Clearing fetched makes the next hasNext pull a new item.
         this.fetched = false;
         return this.current;
      } else {
         Dispatcher.throwNoSuchElement();
         return null;
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("remove not supported");
   }
}
