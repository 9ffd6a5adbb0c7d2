/*
 * Visits archive entries and adds the full path of each matching entry to a shared HashSet. The
 * mode fixed at construction picks the accepted entry type: mode 0 takes type 65536 and any other
 * mode takes type 16384. Filtering by hidden status and by the DlnaServer's matches check is the
 * same for both modes. The thread's interrupt flag is checked on every visit, so an interrupted
 * walk stops there.
 */
package libs;

import java.util.HashSet;

public final class EntryCollector
extends TypeProbe {
   public final HashSet collected;
   public final DlnaServer filter;
   public final byte mode;
   public final Thread thread;

   public EntryCollector(DlnaServer filter, Thread thread, HashSet collected, byte mode) {
      super();
      this.mode = mode;
      this.filter = filter;
      this.thread = thread;
      this.collected = collected;
   }

   @Override
   public final boolean isNotYl() {
      // Both branches return false, so the result never depends on mode.
      switch(this.mode) {
         case 0: {
            return false;
         }
         default: {
            return false;
         }
      }
   }

   @Override
   public final boolean isVpType(FileEntry7 entry) {
      boolean result;
      byte mode = this.mode;
      HashSet collected = this.collected;
      Thread thread = this.thread;
      DlnaServer filter = this.filter;
      // The two cases differ only in the entry type they compare against.
      switch(mode) {
         case 0: {
            if(!thread.isInterrupted()) {
               // Skips invalid entries, entries with an empty name and, unless includeHidden is
               // set, any path containing "/."; matches must also return non-null.
               if(!entry.invalid && entry.name.length() != 0 && entry.type == 65536
                     && (filter.includeHidden || !entry.getFullPath().contains("/."))
                     && filter.matches(entry) != null) {
                  collected.add(entry.getFullPath());
               }
            }
            else {
               // Raises through LongReducer instead of recording the entry.
               LongReducer.throwInterrupted();
            }

            // The visit result is false in every case, whether or not the entry was added.
            result = false;
            break;
         }
         default: {
            if(!thread.isInterrupted()) {
               if(!entry.invalid && entry.name.length() != 0 && entry.type == 16384
                     && (filter.includeHidden || !entry.getFullPath().contains("/."))
                     && filter.matches(entry) != null) {
                  collected.add(entry.getFullPath());
               }
            }
            else {
               LongReducer.throwInterrupted();
            }

            result = false;
         }
      }

      return result;
   }
}
