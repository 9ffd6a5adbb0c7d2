/*
 * A ma over a new jk2, whose clone gives the copy its own jk2 built from X.
 */
package libs;

public class CopyableMac extends ma implements Cloneable {

	public CopyableMac() {
		super(new jk2());
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		ma mac = (CopyableMac) super.clone();
		mac.X = new jk2((jk2) X);
		return mac;
	}

}
