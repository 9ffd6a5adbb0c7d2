package libs;

/**
 * Base of the decoded values that know their kind (a set, a byte string, an empty value, ...);
 * copy gives the value as a plain Java object.
 */
public abstract class TypedValue {
	public final ValueKind kind;

	protected TypedValue(ValueKind kind) {
		this.kind = kind;
	}

	/** The value as a plain Java object, detached from this one. */
	public abstract Object copy();
}
