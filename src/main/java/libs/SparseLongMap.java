package libs;

/**
 * Long-keyed map kept as two parallel arrays sorted by key; a removed slot holds TOMBSTONE until
 * compact() squeezes it out, and garbageNeeded marks that tombstones may exist.
 */
public final class SparseLongMap implements Cloneable {
	public static final Object TOMBSTONE = new Object();
	public boolean garbageNeeded;
	public long[] keys;
	public Object[] values;
	public int size;

	public SparseLongMap() {
		this.garbageNeeded = false;
		int maxArraySize = DeviceInfo.arraySize(80 / 4) / 2; // capacity in longs
		this.keys    = new long[maxArraySize];
		this.values  = new Object[maxArraySize];
		this.size = 0;
	}

	/**
	 * Slides live entries left in their original order, so the keys stay sorted and binary search
	 * still works afterwards.
	 */
	public final void compact() {
		Object obj; // the current value in the Object Array
		int i,
		    j,      // used index to keep track of the number of valid elements in our array
		    len = this.size;
		long[]      keys   = this.keys;
		Object[] values = this.values;

		for     (i=j=0;  i<len;  i++) {
			if ( (obj = values[i]) != TOMBSTONE ) {  // if the value is not TOMBSTONE

				if (i!=j) {   // move the live entry down over the removed ones

					keys[j]   = keys[i];
					values[j] = obj;
					values[i] = null;
				}
				j++;
			}
		}
		this.garbageNeeded = false;
		this.size = j;
	}

	@Override
	public final Object clone() {
		SparseLongMap map = null;
		try {
			map = (SparseLongMap) super.clone();
			map.keys   = this.keys.clone();
			map.values = this.values.clone();
		} catch (CloneNotSupportedException cnse) {
		}
		return map;
	}

	public final void put(long key, Object value) {
		long[] keys = this.keys;

		int pos = DeviceInfo.binarySearch(this.size, key, keys);  // returns ~(insertion index) when the key is missing

		if (pos >= 0) {  // non negative value when our key is found
			this.values[pos] = value;
			return;
		}

		// Turns the search result into the insertion index; for example -3 becomes 2.
		pos ^= (-1);
		// A tombstone at the insertion index can be reused in place: the new key still sorts
		// between its neighbours, so nothing has to shift.
		if (pos < this.size && this.values[pos] == TOMBSTONE) {
			this.keys[pos]   = key;
			this.values[pos] = value;
			return;
		}

		// Compaction runs only when the arrays are full; it moves entries, so the insertion index
		// must be searched again.
		if (this.garbageNeeded && this.size >= this.keys.length) {
			compact();
			pos = DeviceInfo.binarySearch(this.size, key, this.keys) ^ (-1);
		}

		if (this.size >= this.keys.length) {
			int arraySize = DeviceInfo.arraySize((this.size + 1) * 2) / 2; // capacity in longs
			long[] arrayKeys   = new    long[arraySize];
			Object[] arrayValues = new Object[arraySize];

			System.arraycopy(this.keys,   0, arrayKeys,   0, this.keys.length);
			System.arraycopy(this.values, 0, arrayValues, 0, this.values.length);

			this.keys   = arrayKeys;
			this.values = arrayValues;
		}

		// Shifts the tail right by one slot to open position pos.
		int posToMove = this.size - pos;
		if (posToMove != 0) {
			System.arraycopy(this.keys,   pos, this.keys,   pos + 1, posToMove);
			System.arraycopy(this.values, pos, this.values, pos + 1, this.size - pos);
		}

		this.keys[pos]   = key;
		this.values[pos] = value;
		this.size++;
	}

	@Override
	public final String toString() {
		String str;
		Object obj; // cache variable from array values
		if (this.garbageNeeded) {
			compact();
		}
		if (this.size <= 0) {
			return "{}";
		}

		StringBuilder sb = new StringBuilder(this.size * 28);
		sb.append('{');
		for (int i=0;  i<this.size;  i++) {
			if (i > 0) {  // if not the first item, then append a ", " separator
				sb.append(", ");
			}
			if ( i>=this.size ) {  // read the key
				throw new ArrayIndexOutOfBoundsException(i);
			}
			if (this.garbageNeeded) {
				compact();
			}
			str = String.valueOf( this.keys[i] );   // append the string representation of the key to the StringBuilder
			sb.append(str);

			sb.append('=');

			if ( i>=this.size ) {  // read the value
				throw new ArrayIndexOutOfBoundsException(i);
			}
			if (this.garbageNeeded) {
				compact();
			}
			obj = this.values[i];   // append the string representation of the value to the StringBuilder, if not a circular reference, otherwise append "(this Map)"
			if ( (obj!=this) ) {    // the value is other than this SparseLongMap
				sb.append(obj);
			} else {                // the value is a reference to this SparseLongMap
				sb.append("(this Map)");
			}
		}
		
		sb.append('}');
		str = sb.toString();
		return str;
	}
}
