/*
 * A weighted list of entries. toString prints each entry followed by a space, then the weight in
 * brackets, for example "a b [1000]".
 */
package libs;

import java.util.ArrayList;

public final class ItemList {

	public ArrayList<ListEntry> items = null;
	public int weight = 0;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		// items starts null and must be set before toString runs.
		for (ListEntry item : items)
			sb.append(item).append(' ');

		sb.append('[').append(weight).append(']');
		return sb.toString();
	}

	public final void addBlock() {
		weight += 1000;
	}
}
