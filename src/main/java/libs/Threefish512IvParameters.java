/*
 * TeaParameters subclass whose only change is the engine name it reports.
 */
package libs;

public class Threefish512IvParameters
  extends TeaParameters
{
  @Override
  public final String engineToString()
  {
    return "Threefish-512 IV";
  }
}
