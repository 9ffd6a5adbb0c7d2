/*
 * A BaseSettings built on a DefaultSerializer; clone replaces the copy's digest with a new
 * DefaultSerializer built from the original's, so the two don't share one instance.
 */
package libs;

public class HashEngine extends BaseSettings
  implements Cloneable
{
  public HashEngine()
  {
    super(new DefaultSerializer());
  }
  
  @Override
  public final java.lang.Object clone()
    throws CloneNotSupportedException
  {
    HashEngine d = (HashEngine)super.clone();
    d.digest = new DefaultSerializer((DefaultSerializer)digest);
    return d;
  }
}
