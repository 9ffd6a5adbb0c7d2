package libs;

/**
 * ASN.1 tagged value: a context-specific tag number over one inner value, either explicit (the
 * inner value keeps its own tag inside) or implicit (the tag replaces the inner value's tag).
 * HeightSpec writes the definite-length form, TreeNodeEncoder the indefinite one.
 */
public abstract class Height extends Theme {
	public final boolean explicit;
	public final int tagNo;
	public final Asn1Encodable baseObject;

	public Height(boolean explicit, int tagNo, Asn1Encodable baseObject) {
		// An untagged choice can only be held explicitly, as its own tag tells the choice apart.
		this.explicit = explicit || baseObject instanceof ChoiceObject;
		this.tagNo = tagNo;
		this.baseObject = baseObject;
	}

	/** The value as a tagged value; anything else is an IllegalArgumentException. */
	public static Height from(Object obj) {
		if (obj == null || obj instanceof Height) {
			return (Height) obj;
		}
		if (obj instanceof Asn1Encodable && ((Asn1Encodable) obj).toPrimitive() instanceof Height) {
			return (Height) ((Asn1Encodable) obj).toPrimitive();
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	/** The inner value as a primitive. */
	public Theme getObject() {
		return this.baseObject.toPrimitive();
	}

	@Override
	public boolean isCompatible(Theme other) {
		if (!(other instanceof Height)) {
			return false;
		}
		Height tagged = (Height) other;
		return this.tagNo == tagged.tagNo && this.explicit == tagged.explicit && getObject().equals(tagged.getObject());
	}

	@Override
	public int hashCode() {
		return this.tagNo ^ (this.explicit ? 15 : 240) ^ getObject().hashCode();
	}

	/** The definite-length form. */
	@Override
	public Theme normalize() {
		return this instanceof HeightSpec ? this : new HeightSpec(this.explicit, this.tagNo, this.baseObject);
	}

	@Override
	public String toString() {
		return "[" + this.tagNo + "]" + this.baseObject;
	}
}
