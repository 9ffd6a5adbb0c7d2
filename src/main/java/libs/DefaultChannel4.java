/*
 * Builds a CipherBase2 over a MediaGPrefs wrapping a fresh DefaultMemorySegment.
 */
package libs;

public class DefaultChannel4 extends CipherBase2{
  public DefaultChannel4 ()
  {
    super (new MediaGPrefs (new DefaultMemorySegment ()));
  }
}
