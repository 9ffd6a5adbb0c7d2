/*
 * Wraps a DigestEngine in a CopyableBase, and clone gives the copy a new DigestEngine built from
 * the original's, so the two objects never hold the same engine instance.
 */
package libs;

public class DocumentHolder extends CopyableBase implements Cloneable {
	public DocumentHolder() {
		super(new DigestEngine());
	}
	@Override
	
	public final Object clone() throws CloneNotSupportedException {
		DocumentHolder copy = (DocumentHolder)super.clone();
		copy.digest = new DigestEngine((DigestEngine)digest);
		return copy;
	}
}
