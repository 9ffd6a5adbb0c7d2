/*
 * Holds three strings: the first constructor argument becomes key, the second value and the third
 * source.
 */
package libs;

public final class KeyValueTriple {
	public final java.lang.String source;
	public final java.lang.String key;
	public final java.lang.String value;

	public KeyValueTriple(java.lang.String kvPair, java.lang.String val, java.lang.String src) {
		key = kvPair;
		value = val;
		source = src;
	}
}
