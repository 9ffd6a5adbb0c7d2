/*
 * ASN.1 structure parsed from a sequence of at most three elements: an optional untagged
 * identifier first, then entries tagged 0 (name block) and 1 (key info). toPrimitive rebuilds a
 * sequence in the same order and omits null parts.
 */
package libs;

public final class TaggedSequence extends Asn1Object {

  public final NameList identifier;
  public final NameBlock nameBlock;
  public final TaggedSequence2 keyInfo;

  public TaggedSequence(Param seq) {
    // The helper throws, but the compiler cannot know that, so throw null keeps the final fields
    // definitely assigned.
    if (seq.size() > 3) {
      DispatchFunction.throwIllegalArgument(seq.size(), "Bad sequence size: ");
      throw null;
    }

    int i = 0;
    // The first element counts as the identifier only when it is not a tagged Height.
    if (seq.size() > 0 && !(seq.elementAt(0) instanceof Height)) {
      this.identifier = NameList.from(seq.elementAt(0));
      i = 1;
    } else {
      this.identifier = null;
    }

    NameBlock nameBlock = null;
    TaggedSequence2 keyInfo = null;

    // The remaining elements must be tagged 0 or 1; a repeated tag overwrites the earlier value.
    for (; i != seq.size(); i++) {
      Height o = Height.from(seq.elementAt(i));

      if (o.tagNo == 0) {
        nameBlock = NameBlock.fromTagged(o, false);
      } else if (o.tagNo == 1) {
        Param p = Param.getInstance(o.getObject());
        keyInfo = p != null ? new TaggedSequence2(Param.from(p)) : null;
      } else {
        DispatchFunction.throwIllegalArgument(o.tagNo, "Bad tag number: ");
        throw null;
      }
    }

    this.nameBlock = nameBlock;
    this.keyInfo = keyInfo;
  }

  @Override
  public Theme toPrimitive() {
    Init v = new Init((byte) 0);

    if (identifier != null) {
      v.addCore(identifier);
    }
    if (nameBlock != null) {
      // The tag numbers 0 and 1 match the ones the constructor reads.
      v.addCore(new HeightSpec(false, 0, nameBlock));
    }
    if (keyInfo != null) {
      v.addCore(new HeightSpec(false, 1, keyInfo));
    }

    return new GroupNode(v);
  }
}
