/*
 * An immutable key and value pair stamped with the wall-clock milliseconds at the time it is
 * built.
 */
package libs;

public final class TimestampedPair {
	public final String key;
	public final String value;
	public final long createdAt;

	public TimestampedPair(String str, String str2) {
		this.key = str;
		this.value = str2;
		this.createdAt = System.currentTimeMillis();
	}
}
