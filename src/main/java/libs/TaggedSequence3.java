/*
 * Maps a sequence of 3 to 7 elements onto typed fields and back. An optional leading integer
 * version comes first, then algorithm, public key and parameters in fixed order, then optional
 * signature, extra and tail elements, each recognised by its type. toPrimitive writes the fields
 * back in that same order and skips any that are null.
 */
package libs;

public final class TaggedSequence3 extends Asn1Object {
	public final Asn1Integer version;
	public final AlgorithmId2 algorithm;
	public final ValueSequence publicKey;
	public final TagObject parameters;
	public TagObject signature;
	public Param extra;
	public AlgorithmIdentifierMap tail;
	
	public TaggedSequence3(Param sequence) {
		int pos = 0;
		if (sequence.size() < 3 || sequence.size() > 7) {
			DispatchFunction.throwIllegalArgument(sequence.size(), "Bad sequence size: ");
		}
		// A leading Asn1Integer is optional, so every later index shifts by one when it is present.
		if (sequence.get(0) instanceof Asn1Integer) {
			this.version = Asn1Integer.getInstance(sequence.get(0));
			pos++;
		}
		else this.version = null;
		this.algorithm = AlgorithmId2.read(sequence.get(pos++));
		this.publicKey = ValueSequence.getInstance(sequence.get(pos++));
		this.parameters = TagObject.getInstance(sequence.get(pos++));
		// With no version, a 4-element sequence reads indices 0 to 2 and then tests index 3; only
		// a UtcTimeValue, FileTag or TagObject there becomes the signature.
		if (pos < sequence.size() && (sequence.get(pos) instanceof UtcTimeValue ||
                               sequence.get(pos) instanceof FileTag || sequence.get(pos) instanceof TagObject)) {
			this.signature = TagObject.getInstance(sequence.get(pos++));
		}
		// Any following element that is not a HeightSpec is taken as extra.
		if (pos < sequence.size() && !(sequence.get(pos) instanceof HeightSpec)) {
			this.extra = Param.getInstance(sequence.get(pos++));
		}
		if (pos < sequence.size() && sequence.get(pos) instanceof HeightSpec) {
			// The tail is unwrapped from the Height's inner object.
			this.tail = AlgorithmIdentifierMap.getInstance(Param.getInstance(((Height) sequence.get(pos)).getObject()));
		}
	}
    
	@Override
	public final Theme toPrimitive() {
		Init init = new Init((byte) 0);
		if (version != null) init.addCore(this.version);
		init.addCore(this.algorithm);
		init.addCore(this.publicKey);
		init.addCore(this.parameters);
		if (signature != null) init.addCore(this.signature);
		if (extra != null) init.addCore(this.extra);
		if (tail != null) init.addCore(new HeightSpec(tail));
		return new GroupNode(init);
	}   
}
