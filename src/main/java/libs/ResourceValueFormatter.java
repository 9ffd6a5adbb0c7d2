/*
 * Formats a compiled resource value as text, with type deciding how the int value is read: as
 * nothing, an attribute reference, a boolean, a dimension, a raw float, or otherwise a fraction.
 */
package libs;

import java.util.Locale;

public final class ResourceValueFormatter extends CompactFloat {
  /**
   * Type 0 with value -1, which formats as an empty string.
   */
  public static final ResourceValueFormatter DEFAULT = new ResourceValueFormatter();
  public final byte type;
  
  public ResourceValueFormatter() {
    this((byte)0, -1);
  }
  
  public ResourceValueFormatter(byte type, int value) {
    super(value);
    this.type = type;
  }
  
  @Override
  public final java.lang.String format(ErrorReporter2 reporter, Locale locale) {
    byte type = this.type;
    java.lang.String empty = "";
    int value = this.value;
    switch (type) {
      case 0:
        return "";
      case 1:
        // attribute reference; package id 0x01 is shown as "android:"
        return java.lang.String.format("?%s/0x%08x", (long) value >>> 24 == 1L ? "android:" : empty, Integer.valueOf(value));
      case 2:
        return java.lang.String.valueOf(value != 0);
      case 3: {
        // dimension: value in the upper bits, unit in the low byte
        short unit = (short) (value & 0xff);
        return StringBuilders.appendIntAndText(value >> 8,
            unit != 0
            ? unit != 1
            ? unit != 2
            ? unit != 3
            ? unit != 4 ? unit != 5 ? StringBuilders.appendValue(unit, new StringBuilder("unknown unit:0x")) : "mm" : "in" : "pt"
            : "sp" : "dp" : "px", new StringBuilder());
      }
      case 4:
        return java.lang.String.valueOf(Float.intBitsToFloat(value));
      default: {
        java.lang.String percent = java.lang.String.format(Locale.US, "%.0f", Float.valueOf(CompactFloat.decodeFloat(value) * 100.0F));
        // The low four bits choose % (0) or %p (1); the decoded fraction is multiplied by 100 and
        // rounded to a whole percent.
        int unit = (int) (value & 0xfL);
        return percent.concat(unit != 0 ? unit != 1 ? " (unknown unit)" : "%p" : "%");
      }
    }
  }
}
