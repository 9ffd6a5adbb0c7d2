/*
 * Holder that ties a view to a type byte and a map of extras, all set once in the constructor.
 */
package libs;

import java.util.HashMap;

public final class ViewTag
{
	public final byte type;
	public final HashMap extras;
	public final android.view.View view;

	public ViewTag(HashMap extras, android.view.View view, byte type)
	{
		this.type = type;
		this.extras = extras;
		this.view = view;
	}
}
