package libs;

import java.util.Arrays;

/**
 * A map kept in arrays: hashes holds the keys' hash codes in ascending order, and array the
 * entries interleaved, key at 2*i and value at 2*i+1. Lookups are a binary search on the hash.
 */
public class KeyedMap {
	public int[] hashes = new int[0];
	public Object[] array = new Object[0];
	public int count;

	private int indexOf(Object key, int hash) {
		int lo = 0;
		int hi = count - 1;
		int found = -1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			if (hashes[mid] < hash) {
				lo = mid + 1;
			} else if (hashes[mid] > hash) {
				hi = mid - 1;
			} else {
				found = mid;
				break;
			}
		}
		if (found < 0) {
			return ~lo;
		}
		if (equalKeys(key, array[found << 1])) {
			return found;
		}
		// Keys with equal hashes sit side by side: look both ways, else insert after the run.
		int end = found + 1;
		for (; end < count && hashes[end] == hash; end++) {
			if (equalKeys(key, array[end << 1])) {
				return end;
			}
		}
		for (int i = found - 1; i >= 0 && hashes[i] == hash; i--) {
			if (equalKeys(key, array[i << 1])) {
				return i;
			}
		}
		return ~end;
	}

	private static boolean equalKeys(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int indexOfKey(Object key) {
		return indexOf(key, key == null ? 0 : key.hashCode());
	}

	public boolean containsKey(Object key) {
		return indexOfKey(key) >= 0;
	}

	public Object get(Object key) {
		int index = indexOfKey(key);
		return index >= 0 ? array[(index << 1) + 1] : null;
	}

	/** Sets the value of key; returns the previous value, or null. */
	public Object put(Object key, Object value) {
		int hash = key == null ? 0 : key.hashCode();
		int index = indexOf(key, hash);
		if (index >= 0) {
			Object old = array[(index << 1) + 1];
			array[(index << 1) + 1] = value;
			return old;
		}
		index = ~index;
		if (count == hashes.length) {
			int size = count < 4 ? 4 : count + (count >> 1);
			hashes = Arrays.copyOf(hashes, size);
			array = Arrays.copyOf(array, size << 1);
		}
		System.arraycopy(hashes, index, hashes, index + 1, count - index);
		System.arraycopy(array, index << 1, array, (index + 1) << 1, (count - index) << 1);
		hashes[index] = hash;
		array[index << 1] = key;
		array[(index << 1) + 1] = value;
		count++;
		return null;
	}

	/** Removes the entry at index; returns its value. */
	public Object removeAt(int index) {
		Object old = array[(index << 1) + 1];
		System.arraycopy(hashes, index + 1, hashes, index, count - index - 1);
		System.arraycopy(array, (index + 1) << 1, array, index << 1, (count - index - 1) << 1);
		count--;
		array[count << 1] = null;
		array[(count << 1) + 1] = null;
		return old;
	}

	public Object remove(Object key) {
		int index = indexOfKey(key);
		return index >= 0 ? removeAt(index) : null;
	}

	public void clear() {
		Arrays.fill(array, 0, count << 1, null);
		count = 0;
	}

	public int size() {
		return count;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof KeyedMap) || ((KeyedMap) other).count != count) {
			return false;
		}
		KeyedMap map = (KeyedMap) other;
		for (int i = 0; i < count; i++) {
			Object key = array[i << 1];
			int at = map.indexOfKey(key);
			if (at < 0 || !equalKeys(array[(i << 1) + 1], map.array[(at << 1) + 1])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 0;
		for (int i = 0; i < count; i++) {
			Object value = array[(i << 1) + 1];
			result += hashes[i] ^ (value == null ? 0 : value.hashCode());
		}
		return result;
	}
}
