/*
 * Iterates an SsdpSocketMap by index and is itself the Map.Entry for the current slot, so next
 * returns this same object each time. get(index, 0) reads the key and get(index, 1) reads the
 * value. Entry methods work only after next and before remove; otherwise they throw through
 * ErrorThrower.
 */
package libs;

import java.util.Iterator;

public final class EntryIterator2 implements java.util.Map.Entry, Iterator {
	public final SsdpSocketMap map;
	public boolean entryValid;
	public int index;
	public int size;

	public EntryIterator2(SsdpSocketMap qw) {
		this.map = qw;
		entryValid = false;
		// size holds the last index, not the count. For 3 entries it is 2, so hasNext holds at
		// index -1, 0 and 1, which allows three calls to next.
		size = qw.size() - 1;
		index = -1;
	}

	@Override
	public final boolean equals(java.lang.Object o) {
		if (entryValid) {
			if (!(o instanceof java.util.Map.Entry)) {
				return false;
			}
			java.util.Map.Entry otherEntry = (java.util.Map.Entry) o;

			java.lang.Object keyObj = otherEntry.getKey();
			SsdpSocketMap qw = this.map;
			java.lang.Object thisKey = qw.get(index, 0);
			// Keys match when they are identical or equal, so a null key matches only a null key;
			// values follow the same rule.
			if (keyObj != thisKey && (keyObj == null || !keyObj.equals(thisKey))) {
				return false;
			}
			java.lang.Object valueObj = otherEntry.getValue();
			java.lang.Object thisVal = qw.get(index, 1);
			return valueObj == thisVal || valueObj != null && valueObj.equals(thisVal);
		} else {
			ErrorThrower.throwIllegalState("This container does not support retaining Map.Entry objects");
			return false;
		}
	}

	@Override
	public final java.lang.Object getKey() {

		if (entryValid) {
			SsdpSocketMap qw = this.map;
			return qw.get(index, 0);
		} else {
			ErrorThrower.throwIllegalState("This container does not support retaining Map.Entry objects");
			return null;
		}
	}

	@Override
	public final java.lang.Object getValue() {

		if (entryValid) {
			SsdpSocketMap qw = this.map;
			return qw.get(index, 1);
		} else {
			ErrorThrower.throwIllegalState("This container does not support retaining Map.Entry objects");
			return null;
		}
	}

	@Override
	public final boolean hasNext() {
		return index < size;
	}

	@Override
	public final java.lang.String toString() {
		return getKey() + "=" + getValue();
	}

	@Override
	public final int hashCode() {
		if (entryValid) {
			SsdpSocketMap qw = this.map;
			java.lang.Object key = qw.get(index, 0);
			java.lang.Object value = qw.get(index, 1);
			// Follows the Map.Entry hash rule: the key hash XOR the value hash, with null counting
			// as 0.
			return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
		} else {
			ErrorThrower.throwIllegalState("This container does not support retaining Map.Entry objects");
			return 0;
		}
	}

	@Override
	public final java.lang.Object next() {
		index++;
		entryValid = true;
		return this;
	}

	@Override
	public final void remove() {
		if (entryValid) {
			map.removeAt(index);
			// Index and size both step back, so the next call to next reads the same index again.
			// For example, removing index 1 of 3 entries leaves index 0 and size 1, so one more
			// next reads index 1.
			index--;
			size--;
			entryValid = false;
		} else {
			// Calling remove twice without next, or before the first next, ends up here.
			ErrorThrower.throwIllegalStateEmpty();
		}
	}

	@Override
	public final java.lang.Object setValue(java.lang.Object object) {

		if (entryValid) {
			return map.setMapValue(index, object);
		} else {
			ErrorThrower.throwIllegalState("This container does not support retaining Map.Entry objects");
			return null;
		}
	}
}
