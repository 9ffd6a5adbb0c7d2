/*
 * Parses and holds a preserveAspectRatio value, which is an alignment plus a meet or slice mode.
 * parse reads tokens with PathWriter, skips an optional leading "defer" and looks up the alignment
 * in ALIGNMENTS_BY_NAME. It then reads an optional mode word. Instances are immutable, compare by
 * alignment and mode, and print back in the same word form.
 */
package libs;

import java.util.HashMap;

public final class AspectRatio {

  private static final int MODE_UNDEFINED = 0;
  /**
   * The default mode is the same value as undefined, so NONE carries mode 0 and toString prints
   * "null" for its mode.
   */
  private static final int MODE_DEFAULT = MODE_UNDEFINED;

  private static final int MODE_MEET = 1;

  private static final int MODE_SLICE = 2;

  public static final AspectRatio NONE = new AspectRatio(AspectRatioAlign.none, MODE_DEFAULT);

  public static final AspectRatio XMID_YMID_MEET = new AspectRatio(AspectRatioAlign.xMidYMid, MODE_MEET);

  /**
   * Lookup is case-sensitive and exact, and an unrecognised alignment word makes get return null,
   * so parse builds an AspectRatio with a null align rather than throwing.
   */
  public static final HashMap<String, AspectRatioAlign> ALIGNMENTS_BY_NAME =
      new HashMap<String, AspectRatioAlign>(10);

  static {
    ALIGNMENTS_BY_NAME.put("none", AspectRatioAlign.none);
    ALIGNMENTS_BY_NAME.put("xMinYMin", AspectRatioAlign.xMinYMin);
    ALIGNMENTS_BY_NAME.put("xMidYMin", AspectRatioAlign.xMidYMin);
    ALIGNMENTS_BY_NAME.put("xMaxYMin", AspectRatioAlign.xMaxYMin);
    ALIGNMENTS_BY_NAME.put("xMinYMid", AspectRatioAlign.xMinYMid);
    ALIGNMENTS_BY_NAME.put("xMidYMid", AspectRatioAlign.xMidYMid);
    ALIGNMENTS_BY_NAME.put("xMaxYMid", AspectRatioAlign.xMaxYMid);
    ALIGNMENTS_BY_NAME.put("xMinYMax", AspectRatioAlign.xMinYMax);
    ALIGNMENTS_BY_NAME.put("xMidYMax", AspectRatioAlign.xMidYMax);
    ALIGNMENTS_BY_NAME.put("xMaxYMax", AspectRatioAlign.xMaxYMax);
  }


  public final AspectRatioAlign align;

  /**
   * Expected to be MODE_UNDEFINED, MODE_MEET or MODE_SLICE; the constructor accepts any int
   * without checking.
   */
  public final int mode;

  public AspectRatio(AspectRatioAlign align, int mode) {
    this.align = align;
    this.mode = mode;
  }

  public static AspectRatio parse(String par) throws XmlException {
    PathWriter sp = new PathWriter(par);

    sp.skipWhitespace();

    String word = sp.readToken();
    // "defer" only shifts which token is read as the alignment, for example "defer xMidYMid slice"
    // gives xMidYMid with MODE_SLICE.
    if ("defer".equals(word)) {
      sp.skipWhitespace();
      word = sp.readToken();
    }
    AspectRatioAlign align = ALIGNMENTS_BY_NAME.get(word);

    sp.skipWhitespace();
    int mode = MODE_UNDEFINED;
    // The mode word is optional: "xMinYMin" alone yields MODE_UNDEFINED, while any trailing word
    // other than meet or slice throws XmlException with the whole input.
    if (!sp.isAtEnd()) {
      word = sp.readToken();
      if ("meet".equals(word)) {
        mode = MODE_MEET;
      } else if ("slice".equals(word)) {
        mode = MODE_SLICE;
      } else {
        throw new XmlException("Invalid preserveAspectRatio definition: "+par);
      }
    }
    AspectRatio aspectRatio = new AspectRatio(align, mode);
    return aspectRatio;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    AspectRatio other = (AspectRatio) obj;
    // align is an enum value, so identity comparison is enough here.
    if (align != other.align)
      return false;
    if (mode != other.mode)
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Produces text such as "xMidYMid meet"; an undefined mode prints as "null".
    return "" + align + " " + (
        (mode == MODE_MEET) ? "meet" : (
        (mode == MODE_SLICE) ? "slice" : "null"));
  }
}
