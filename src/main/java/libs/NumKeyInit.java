/*
 * BaseList preset with a NumericKey built from byte 2 and a second argument of zero.
 */
package libs;

public class NumKeyInit extends BaseList {
  public NumKeyInit() {
    super(new NumericKey((byte)2), 0);
  }
}
