/*
 * Reads items from the stream while the next tag is 1 or 3, then reads one more item as the shared
 * header, and replaces each collected item with a wrapper bound to that header.
 */
package libs;

import java.util.ArrayList;
import java.util.Iterator;

public final class EntryList implements Iterable {
   public final ArrayList entries = new ArrayList();
   public final ContextWrapper2 header;

   public EntryList(ObjectStream stream) {
      while(stream.nextTag() == 1 || stream.nextTag() == 3) {
         this.entries.add(stream.readNext());
      }

      // The header must come right after the entries, because it is read only after the tag loop
      // ends.
      this.header = (ContextWrapper2)stream.readNext();

      for(int i = 0; i != this.entries.size(); ++i) {
         if (this.entries.get(i) instanceof SourceItem) {
            SourceItem item = (SourceItem)this.entries.get(i);
            this.entries.set(i, new ContextualCodec(item, this.header));
         } else {
            // Entries that are not SourceItem are cast to PgpPublicKeyPacket, so any other type
            // throws ClassCastException.
            PgpPublicKeyPacket packet = (PgpPublicKeyPacket)this.entries.get(i);
            this.entries.set(i, new WrapperAdapter(this.header));
         }
      }
   }

   @Override
   public final Iterator iterator() {
      return this.entries.iterator();
   }
}
