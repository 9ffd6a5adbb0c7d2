/*
 * Parameter set with an empty constructor and a copy constructor passing its source up to
 * ParamSet.
 */
package libs;

public final class CopyableState extends ParamSet {
  public CopyableState() {
  }

  public CopyableState(CopyableState m) {
    super(m);
  }
}
