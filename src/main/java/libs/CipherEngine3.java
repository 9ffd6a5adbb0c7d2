/*
 * A CopyableBase built on a Serializer2; clone then gives the copy a new Serializer2 built from
 * the original's, so the two don't share one serializer reference.
 */
package libs;

public class CipherEngine3 extends CopyableBase
  implements Cloneable
{
  public CipherEngine3()
  {
    super(new Serializer2());
  }
  
  @Override
  public final java.lang.Object clone()
    throws CloneNotSupportedException
  {
    CipherEngine3 c = (CipherEngine3)super.clone();
    c.serializer = new Serializer2((Serializer2)serializer);
    return c;
  }
}
