package libs;

public class HashEngine extends CopyableBase
  implements Cloneable
{
  public HashEngine()
  {
    super(new DefaultSerializer3());
  }
  
  @Override
  public final java.lang.Object clone()
    throws CloneNotSupportedException
  {
    // The clone gets its own serializer built from this one's instead of sharing the object.
    HashEngine d = (HashEngine)super.clone();
    d.serializer = new DefaultSerializer3((DefaultSerializer3)serializer);
    return d;
  }
}
