package libs;

import java.util.Locale;

/**
 * Label picked by index from a fixed list of names.
 */
public final class TableLabel extends CompactFloat
{
	public TableLabel(int index, LabelList list)
	{
		super(index);
		this.names = list;
	}

	public final LabelList names;

	@Override
	public final String format(ErrorReporter2 uri, Locale l)
	{
		// A negative index gives an empty label; any other index must be within labels.
		return this.value >= 0 ? names.labels[this.value] : "";
	}

	@Override
	public final String toString()
	{
		return this.value + ":" + (this.value >= 0 ? names.labels[this.value] : "");
	}
}
