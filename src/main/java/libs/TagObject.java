package libs;

/** A certificate or CRL time: the CHOICE of a UTCTime or a GeneralizedTime. */
public final class TagObject extends Asn1Object implements ChoiceObject {
	public final Theme time;

	public TagObject(Theme time) {
		if (!(time instanceof UtcTimeValue) && !(time instanceof FileTag)) {
			throw new IllegalArgumentException("unknown object passed to Time");
		}
		this.time = time;
	}

	/** A time as it is, or a UTCTime or GeneralizedTime wrapped; anything else is rejected. */
	public static TagObject getInstance(Object obj) {
		if (obj == null || obj instanceof TagObject) {
			return (TagObject) obj;
		}
		if (obj instanceof Asn1Encodable) {
			return new TagObject(((Asn1Encodable) obj).toPrimitive());
		}
		throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
	}

	@Override
	public Theme toPrimitive() {
		return this.time;
	}
}
