package libs;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base of the small read-only iterators: kind 0 gives objects through nextItem(), kind 1 gives
 * ints through nextInt() and boxes them in next().
 */
public abstract class BaseIterator implements Iterator {
	public final byte kind;

	public BaseIterator(byte kind) {
		this.kind = kind;
	}

	@Override
	public Object next() {
		return kind == 1 ? Integer.valueOf(nextInt()) : nextItem();
	}

	/** The next object; an iterator that holds none has none to give. */
	public Object nextItem() {
		throw new NoSuchElementException();
	}

	/** The next int; an iterator that holds none has none to give. */
	public int nextInt() {
		throw new NoSuchElementException();
	}
}
