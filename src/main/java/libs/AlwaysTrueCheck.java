/*
 * ManufacturerRule that matches unconditionally, whatever the device.
 */
package libs;

public final class AlwaysTrueCheck implements ManufacturerRule {
  @Override
  public final boolean matches() {
    return true;
  }
}
