/*
 * One comparator whose kind picks one of nine orderings, each for a different element type. Most
 * orderings sort by an int key in ascending order, and the rank ordering is reversed. The default
 * case compares time ranges and also trims the earlier range where two ranges overlap.
 */
package libs;

import com.fenbemex.widgets.MiViewPager;

import java.util.Comparator;
import java.util.List;

public final class SortComparator2 implements Comparator {
	public final byte kind;

	public SortComparator2(byte kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(java.lang.Object obj, java.lang.Object obj2) {
		int i;
		int i2 = 0;
		int i3;
		switch (this.kind) {
			case (byte) 0:
				SpecBytesPair specBytesPair = (SpecBytesPair) obj;
				SpecBytesPair specBytesPair2 = (SpecBytesPair) obj2;
				i3 = specBytesPair.spec.value;
				i = specBytesPair2.spec.value;
				if (i3 != i) {
					if (i3 < i) {
						i2 = -1;
					} else {
						i2 = 1;
					}
				}
				// Uses explicit -1, 0 or 1 instead of subtraction.
				return i2;
			case (byte) 1:
				IndexedEntry entry = (IndexedEntry) obj;
				IndexedEntry entry2 = (IndexedEntry) obj2;
				i = entry.key.index();
				i3 = entry2.key.index();
				return i - i3;
			case (byte) 2:
				IndexedSection section = (IndexedSection) obj;
				IndexedSection section2 = (IndexedSection) obj2;
				i = section.key.index();
				i3 = section2.key.index();
				return i - i3;
			case (byte) 3:
				RankedItem rankedItem = (RankedItem) obj;
				// Computes obj2 minus obj, so the higher rank sorts first.
				return ((RankedItem) obj2).getRank() - rankedItem.getRank();
			case (byte) 4:
				List list = (List) obj;
				List list2 = (List) obj2;
				boolean firstDiffers = list.get(0) == null ? list2.get(0) != null : !list.get(0).equals(list2.get(0));
				// If the first elements differ, lists sort ascending by that element. Otherwise
				// they sort descending by the second element, so [1,5] comes before [1,3].
				return firstDiffers ? ((Integer) list.get(0)).intValue() - ((Integer) list2.get(0)).intValue() : ((Integer) list2.get(1)).intValue() - ((Integer) list.get(1)).intValue();
			case (byte) 5:
				ListEntry item = (ListEntry) obj;
				ListEntry item2 = (ListEntry) obj2;
				i = item.order;
				i3 = item2.order;
				return i - i3;
			case (byte) 6:
				FileEntry7 fileEntry7 = (FileEntry7) obj;
				FileEntry7 fileEntry72 = (FileEntry7) obj2;
				char charAt = fileEntry7.getName().charAt(0);
				char charAt2 = fileEntry72.getName().charAt(0);
				// Only a leading dot matters here: names that start with '.' sort after the
				// others, and every other pair compares as equal.
				if ((charAt == '.') != (charAt2 == '.')) {
					if (charAt2 == '.') {
						i2 = -1;
					} else {
						i2 = 1;
					}
				}
				return i2;
			case (byte) 7:
				ValueHolder4 valueHolder4 = (ValueHolder4) obj;
				ValueHolder4 valueHolder42 = (ValueHolder4) obj2;
				int[] attrs = MiViewPager.LAYOUT_ATTRS;
				i = valueHolder4.position;
				i3 = valueHolder42.position;
				return i - i3;
			case (byte) 8:
				CharHolder charHolder = (CharHolder) obj;
				CharHolder charHolder2 = (CharHolder) obj2;
				int x = charHolder.owner.resourceId;
				i3 = charHolder2.owner.resourceId;
				// A resourceId of -1 is mapped to Integer.MAX_VALUE so that it sorts last; for
				// example, -1 against 5 gives MAX_VALUE minus 5, which is positive.
				if (x == -1) {
					x = Integer.MAX_VALUE;
				}
				if (i3 == -1) {
					i2 = Integer.MAX_VALUE;
				} else {
					i2 = i3;
				}
				return x - i2;
			default:
				TimeRange timeRange = (TimeRange) obj;
				TimeRange timeRange2 = (TimeRange) obj2;
				int i4 = timeRange.start;
				i3 = timeRange2.start;
				int i5 = timeRange.end;
				int i6 = timeRange2.end;
				// If the ranges overlap, the earlier range is cut to end where the later one
				// starts; for example, 0–10 against 5–20 sets the first end to 5. Ranges with
				// equal starts compare as 0 and are not trimmed.
				if (i4 < i3) {
					if (i3 < i5) {
						timeRange.end = i3;
					}
					return -1;
				} else if (i4 <= i3) {
					return 0;
				} else {
					if (i4 < i6) {
						timeRange2.end = i4;
					}
					return 1;
				}
		}
	}
}
