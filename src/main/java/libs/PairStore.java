/*
 * Keeps a list of key/value pairs and a list of LogEntry events. Both constructor branches leave
 * these two lists empty. addEvent appends an entry built from an id and extra values. getValue
 * returns the value of the first pair whose key equals the one asked for, or null when no pair
 * matches or the key is null.
 */
package libs;

import java.util.ArrayList;

public final class PairStore
{
	public final ArrayList pairs;
	public final ArrayList events;

	public PairStore(byte kind)
	{
		switch (kind)
		{
			case 1:
				this.pairs = new ArrayList();
				this.events = new ArrayList();
				return;
			default:
				new ArrayList();
				new ArrayList();
				new ArrayList();
				this.pairs = new ArrayList();
				new ArrayList();
				this.events = new ArrayList();
				return;
		}
	}

	public void addEvent(final int id, final java.lang.Object... extra)
	{
		LogEntry entry = new LogEntry(id, extra);
		events.add(entry);
	}

	public java.lang.String getValue(java.lang.String key)
	{
		if (key == null)
			return null;
		ArrayList list = pairs;
		int count = list.size();
		int i = 0;
		while (i < count)
		{
			TimestampedPair e = (TimestampedPair) list.get(i);
			i++;
			// Stored pairs must have non-null keys, because equals is called on the stored key.
			if (e.key.equals(key))
				return e.value;
		}
		return null;
	}
}
