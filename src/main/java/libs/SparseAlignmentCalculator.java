/*
 * Span-size lookup for a grid split into sections. Each item spans one column, except the last
 * item before a section start, which also spans the empty columns left in its row.
 */
package libs;

import android.util.SparseArray;

public final class SparseAlignmentCalculator extends Cursor2.SpanSizeLookup {
   public final BaseFileModel model;

   public SparseAlignmentCalculator(BaseFileModel model) {
      this.model = model;
   }

   @Override
   public final int getPadding(int position) {
      BaseFileModel model = this.model;
      if (model.hasSections()) {
         int headerCount = model.sectionStarts.size();
         Cursor2 cursor = model.cursor;
         int padding = 0;
         if (headerCount != 0) {
            SparseArray headers = model.sectionStarts;
            int next = position + 1;
            // Checks whether the next position starts a section. A missing key gives a negative
            // index, and the first key has no earlier section, so both cases give padding 0.
            int indexOfKey = headers.indexOfKey(next);
            int previousKey;
            if (indexOfKey >= 1) {
               previousKey = headers.keyAt(indexOfKey - 1);
            } else {
               previousKey = -1;
            }

            if (previousKey >= 0) {
               // With 3 columns, sections at 0 and 5, and position 4: next is 5, the remainder is
               // 5 % 3 = 2, padding is 1, and the span is 2.
               int remainder = (next - previousKey) % cursor.getColumnCount();
               if (remainder > 0) {
                  padding = cursor.getColumnCount() - remainder;
               }
            }
         }

         return padding + 1;
      } else {
         return 1;
      }
   }
}
