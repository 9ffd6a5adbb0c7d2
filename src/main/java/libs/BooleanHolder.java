/*
 * A mutable boolean in a public field, false unless given otherwise.
 */
package libs;

public final class BooleanHolder {
	public boolean flag;

	public BooleanHolder() {
		this.flag = false;
	}

	public BooleanHolder(boolean flag) {
		this.flag = flag;
	}
}
