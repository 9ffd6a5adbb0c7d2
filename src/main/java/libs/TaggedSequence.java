package libs;

public final class TaggedSequence extends AsnObject {

  public final Identifier identifier;
  public final NameBlock nameBlock;
  public final TaggedSequence2 keyInfo;

  public TaggedSequence(AsnSequence seq) {
    // At most three elements: an optional untagged identifier, then tagged entries.
    if (seq.size() > 3) {
      ErrorReporter.report(seq.size(), "Bad sequence size: ");
      throw null;
    }

    int i = 0;
    // Only an untagged first element is read as the identifier; otherwise parsing of tagged
    // entries starts at index zero.
    if (!(seq.elementAt(0) instanceof AsnTaggedObject)) {
      this.identifier = Identifier.from(seq.elementAt(0));
      i = 1;
    } else {
      this.identifier = null;
    }

    NameBlock nameBlock = null;
    TaggedSequence2 keyInfo = null;

    for (; i != seq.size(); i++) {
      AsnTaggedObject o = AsnTaggedObject.from(seq.elementAt(i));

      // Tag 0 sets nameBlock and tag 1 keyInfo; any other tag is rejected, and a repeated tag
      // keeps the last value.
      if (o.tagNo == 0) {
        nameBlock = NameBlock.fromTagged(o, false);
      } else if (o.tagNo == 1) {
        AsnSequence p = AsnSequence.fromTagged(o, false);
        keyInfo = p != null ? new TaggedSequence2(AsnSequence.from(p)) : null;
      } else {
        ErrorReporter.report(o.tagNo, "Bad tag number: ");
        throw null;
      }
    }

    this.nameBlock = nameBlock;
    this.keyInfo = keyInfo;
  }

  @Override
  public AsnPrimitive toPrimitive() {
    AsnVector v = new AsnVector((byte) 0);

    // Re-encodes fields in parsed order, reusing tag numbers 0 and 1.
    if (identifier != null) {
      v.addCore(identifier);
    }
    if (nameBlock != null) {
      v.addCore(new HeightSpec(false, 0, nameBlock));
    }
    if (keyInfo != null) {
      v.addCore(new HeightSpec(false, 1, keyInfo));
    }

    return new DerEncoder(v);
  }
}
