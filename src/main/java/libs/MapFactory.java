package libs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collector;

/**
 * A lazy sequence over an iterator: map, filter and concat wrap the iterator, and nothing is read
 * until the result is iterated or collected. A sequence can be read only once.
 */
public final class MapFactory implements Iterable {
	public final Iterator iterator;

	public MapFactory(Iterator iterator) {
		this.iterator = iterator;
	}

	public static MapFactory of(Iterable source) {
		return new MapFactory(source.iterator());
	}

	/** The elements of source in a new list. */
	public static List toList(Iterable source) {
		ArrayList list = new ArrayList<>();
		for (Object item : source) {
			list.add(item);
		}
		return list;
	}

	/** The elements of first, then those of second. */
	public static MapFactory concat(final MapFactory first, final MapFactory second) {
		return new MapFactory(new Iterator() {
			@Override
			public boolean hasNext() {
				return first.iterator.hasNext() || second.iterator.hasNext();
			}

			@Override
			public Object next() {
				return first.iterator.hasNext() ? first.iterator.next() : second.iterator.next();
			}
		});
	}

	@Override
	public Iterator iterator() {
		return iterator;
	}

	public MapFactory map(LongMatcher mapper) {
		return new MapFactory(new MappedIterator(iterator, mapper));
	}

	/** Only the elements that predicate accepts. */
	public MapFactory filter(final Predicate2 predicate) {
		return new MapFactory(new Iterator() {
			Object pending;
			boolean ready;

			@Override
			public boolean hasNext() {
				while (!ready && iterator.hasNext()) {
					Object item = iterator.next();
					if (predicate.test(item)) {
						pending = item;
						ready = true;
					}
				}
				return ready;
			}

			@Override
			public Object next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				ready = false;
				Object item = pending;
				pending = null;
				return item;
			}
		});
	}

	public Object collect(Collector collector) {
		Object container = collector.supplier().get();
		while (iterator.hasNext()) {
			collector.accumulator().accept(container, iterator.next());
		}
		return collector.finisher().apply(container);
	}
}
