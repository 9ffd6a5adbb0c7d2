/*
 * Access-ordered map that drops its least recently used entry once its size passes a limit chosen
 * by mode.
 */
package libs;

import java.util.LinkedHashMap;

public final class LruCache extends LinkedHashMap {
	public final byte mode;

	public LruCache(final byte b) {
		// The true flag orders by access, so a get also refreshes an entry.
		super(10, 0.75f, true);
		this.mode = b;
	}

	@Override
	public final boolean removeEldestEntry(final java.util.Map.Entry entry) {
		// Runs after each insertion: modes 0 and 1 cap at 10 entries, any other mode at 128, so
		// the 11th put in mode 0 evicts the eldest.
		switch (this.mode) {
			case 0:
				return this.size() > 10;
			case 1:
				return this.size() > 10;
			case 2:
				return this.size() > 128;
			default:
				return this.size() > 128;
		}
	}

	public LruCache(final byte b, final boolean z) {
		// Same eviction rules, with initial capacity 64.
		super(64, 0.75f, true);
		this.mode = b;
	}
}
