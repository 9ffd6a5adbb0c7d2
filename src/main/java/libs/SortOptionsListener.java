/*
 * Handles clicks in a sort-options list by flipping the AtomicBoolean chosen by the clicked
 * entry's itemId, a string resource id. Each flip updates the entry's side icon and checked state
 * from the dialog's indicators and then announces the new state. The folders-first and files-first
 * options also update each other through updateSibling. The flags are shared with the creator, so
 * it sees every choice once the dialog closes. Clicks on entries with other ids change nothing.
 */
package libs;

import android.view.View;

import com.fenbemex.beta.R;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SortOptionsListener extends AbstractBase {
   public final ArrayList<ListEntry> items;
   public final AtomicBoolean foldersFirst;
   public final AtomicBoolean filesFirst;
   public final AtomicBoolean dotFilesFirst;
   public final AtomicBoolean sections;
   public final AtomicBoolean byParents;
   public final AtomicBoolean byAlbums;
   public final AtomicBoolean recursive;
   public final AtomicBoolean alphanumeric;
   public final OptionDialog theme;

   public SortOptionsListener(
      ArrayList<ListEntry> items,
      AtomicBoolean foldersFirst,
      AtomicBoolean filesFirst,
      AtomicBoolean dotFilesFirst,
      AtomicBoolean sections,
      AtomicBoolean byParents,
      AtomicBoolean byAlbums,
      AtomicBoolean recursive,
      AtomicBoolean alphanumeric,
      OptionDialog theme
   ) {
      this.items = items;
      this.foldersFirst = foldersFirst;
      this.filesFirst = filesFirst;
      this.dotFilesFirst = dotFilesFirst;
      this.sections = sections;
      this.byParents = byParents;
      this.byAlbums = byAlbums;
      this.recursive = recursive;
      this.alphanumeric = alphanumeric;
      this.theme = theme;
   }

   // Folders-first and files-first exclude each other: turning one on clears the other.
   public final void updateSibling(AtomicBoolean state, boolean checked, int siblingId) {
      // The sibling is found by building a ListEntry with its id and relying on ListEntry
      // equality; if none matches, indexOf returns −1 and get throws IndexOutOfBoundsException.
      ListEntry entry = this.items.get(this.items.indexOf(new ListEntry(siblingId)));
      // Turning an option on forces the sibling off; turning it off leaves the sibling as it was,
      // so both may end up off but never both on.
      state.set(!checked && state.get());
      boolean value = state.get();
      entry.sideIcon = value ? this.theme.checkedIndicator : this.theme.uncheckedIndicator;
      entry.setChecked(value);
   }

   @Override
   public final void onClick(View view, int position) {
      ListEntry entry = this.items.get(position);
      int entryId = entry.itemId;
      boolean value;
      if (entryId == R.string.folders_first) {
         value = !this.foldersFirst.get();
         this.foldersFirst.set(value);
         this.updateSibling(this.filesFirst, value, R.string.files_first);
      } else if (entryId == R.string.files_first) {
         value = !this.filesFirst.get();
         this.filesFirst.set(value);
         this.updateSibling(this.foldersFirst, value, R.string.folders_first);
      } else if (entryId == R.string.dot_files_first) {
         value = !this.dotFilesFirst.get();
         this.dotFilesFirst.set(value);
      } else if (entryId == R.string.sections) {
         value = !this.sections.get();
         this.sections.set(value);
      } else if (entryId == R.string.by_parents) {
         value = !this.byParents.get();
         this.byParents.set(value);
      } else if (entryId == R.string.by_albums) {
         value = !this.byAlbums.get();
         this.byAlbums.set(value);
      } else if (entryId == R.string.recursive) {
         value = !this.recursive.get();
         this.recursive.set(value);
      } else {
         // Unknown ids return before the icon update and the announcement.
         if (entryId != R.string.alphanumeric) {
            return;
         }

         value = !this.alphanumeric.get();
         this.alphanumeric.set(value);
      }

      // Shared tail for every recognised option: icon, checked state and announcement all follow
      // the new value.
      entry.sideIcon = value ? this.theme.checkedIndicator : this.theme.uncheckedIndicator;
      entry.setChecked(value);
      AppUtils2.announceCheckedState(value);
   }
}
