/*
 * Holds a service's combined key, summary, detail, level and item list.
 */
package libs;

public final class ServiceDescriptor {
	public final java.util.List items;
	public final java.lang.String key;
	public final int level;
	public final CharSequence detail;
	public final CharSequence summary;

	public ServiceDescriptor(final java.lang.String text, final java.lang.String text2, final java.lang.String s, final java.util.List list, final java.lang.String text3, final int level) {
		super();
		// The key is text alone when text3 is blank, else text plus "#" and text3: "media" and "2"
		// give "media#2".
		this.key = StringBuilders.of(text).append((!AppUtils2.isBlank(text3)) ? StringBuilders.concat("#", text3) : "").toString();
		this.summary = text2;
		this.detail = s;
		this.items = list;
		this.level = level;
	}
}
