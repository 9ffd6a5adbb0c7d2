package libs;

public class DefaultEngine4 extends BaseSession2 {

  public DefaultEngine4() {
    // Fixes the serializer and writer for this engine, with a zero flag byte.
    super(new DefaultSerializer(), new BinaryWriter(), (byte) 0);
  }
}
