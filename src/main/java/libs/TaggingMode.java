/*
 * Names three tagging modes: normal, explicit and implicit.
 */
package libs;

public enum TaggingMode {
	NORMAL, EXPLICIT, IMPLICIT;

	private TaggingMode() {
	}
}
