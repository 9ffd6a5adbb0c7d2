package libs;

import java.util.Iterator;
import java.util.List;

public final class TableRows implements Element3, ItemSource2 {
   public final List items;
   public final MaybeValue items2;

   @Override
   public List getItems() {
      return this.items;
   }

   public TableRows(MaybeValue items2, List items) {
      this.items2 = items2;
      this.items = items;
   }

   @Override
   public List resolve(Init init, Object element) {
      Node node = (Node)element;
      // The favorites are scanned in order. The first pair whose first element matches this table
      // decides the converter, and later matches are ignored.
      Iterator iterator = ((ThemeConfig)((DefaultConfig2)init.target).config).favorites.iterator();

      MaybeValue match;
      while(true) {
         if (!iterator.hasNext()) {
            match = MaybeValue.EMPTY;
            break;
         }

         Object next = iterator.next();
         if (((ResultPair)next).first.matches(this)) {
            match = new MaybeValue(next);
            break;
         }
      }

      // An empty match and a pair whose second element is null both end in the fallback, because
      // only a non-null value is used.
      MaybeValue handler = match.isPresent() ? MaybeValue.of(((ResultPair)match.value).second) : MaybeValue.EMPTY;
      // the registered "table" converter is the fallback when no configured one matches
      Object fallback = HandlerRegistry.lookup("table");
      Object value = handler.value;
      // The element passed in must be a Node, or the cast above fails.
      return (List)((ElementConverter)(value != null ? value : fallback)).convert(new DocxElementHandler(init, this, node)).getResult();
   }
}
