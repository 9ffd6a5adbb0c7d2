/*
 * A table element that keeps its row items and, when visited, resolves a converter for itself and
 * returns that converter's list result.
 */
package libs;

import java.util.Iterator;
import java.util.List;

public final class TableRows implements Element3, ItemSource2 {
   public final List items;
   public final NullableValue items2;

   @Override
   public List getItems() {
      return this.items;
   }

   public TableRows(NullableValue items2, List items) {
      this.items2 = items2;
      this.items = items;
   }

   @Override
   public List accept(ContextAction init, Object element) {
      Node node = (Node)element;
      // The configured favorites are scanned in order, and the first pair whose first part matches
      // this element wins; if none matches, the match stays empty.
      Iterator iterator = ((ThemeConfig)((DefaultConfig2)init.target).styleMap).favorites.iterator();

      NullableValue match;
      while(true) {
         if (!iterator.hasNext()) {
            match = NullableValue.EMPTY;
            break;
         }

         Object next = iterator.next();
         if (((ResultPair)next).first.matches(this)) {
            match = new NullableValue(next);
            break;
         }
      }

      NullableValue handler = match.isPresent() ? NullableValue.of(((ResultPair)match.value).second) : NullableValue.EMPTY;
      // the registered "table" converter is the fallback when no configured one matches
      Object fallback = TagWrappers.forTag("table");
      Object value = handler.value;
      // The chosen converter wraps a handler built from the context, this element and the node,
      // and the wrapped result is returned as the list.
      return (List)((StyleValue)(value != null ? value : fallback)).wrap(new DocxElementHandler(init, this, node)).get();
   }
}
