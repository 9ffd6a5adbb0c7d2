/*
 * Holds an attribute name with its XML namespace and looks up the matching attr resource id.
 * resourceId stays -1 unless the namespace yields a package, which the name-only constructor never
 * allows.
 */
package libs;

import android.content.Context;

public final class AttributeRef {
	public final String name;
	public String namespace;
	public int resourceId = -1;

	public AttributeRef(Context context, String ns, String name) {
		this.name = name;
		this.namespace = ns;
		resolveId(context);
	}

	public AttributeRef(String name) {
		this.name = name;
		this.namespace = null;
	}

	public final void resolveId(Context context) {
		String ns = null;
		if (this.namespace != null) {
			if ("http://schemas.android.com/apk/res-auto".equals(this.namespace))
				ns = context.getPackageName();
			else if (this.namespace.startsWith("http://schemas.android.com/apk/res/"))
				// strips the "http://schemas.android.com/apk/res/" prefix
				ns = this.namespace.substring(35);
		}
		// Only res-auto, meaning the app's own package, or a res/ URI, meaning the package named
		// after the prefix, reaches getIdentifier; getIdentifier gives 0 for an unknown name.
		if (ns != null)
			this.resourceId = context.getResources().getIdentifier(this.name, "attr", ns);
	}

}
