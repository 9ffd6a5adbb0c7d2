/*
 * Range2 subclass that passes 513 as its first constructor argument and adds payload, flags,
 * channel and window-size fields.
 */
package libs;

public final class ChannelOpenPacket extends Range2 {
  public TagData payload;
  
  public byte flags;
  
  public int channel;
  
  public int windowSize;
  
  public ChannelOpenPacket(int id, long value) {
    super(513, id, value);
  }
}
