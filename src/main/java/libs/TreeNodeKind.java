/*
 * Two node kinds exposed as flag values: LINK is 0 and ROOT is 1.
 */
package libs;

public enum TreeNodeKind implements FlagValue {
	LINK(0),
	ROOT(1);

	public final int value;

	private TreeNodeKind(long value) {
		this.value = (int) value;
	}

	@Override
	public final long getValue() {
		return (long) this.value;
	}
}
