/*
 * Base for readers that decode little-endian fields at absolute positions of a 512-byte buffer
 * tied to an owner and offset. The unsigned reads mask away sign extension; for example, bytes FF
 * FF give 65535 from readUnsignedShort. Positions past the buffer end throw
 * IndexOutOfBoundsException.
 */
package libs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class LittleEndianReader {
   public final AlignedStorage owner;
   public final long offset;
   public final ByteBuffer buffer;
   public boolean valid = true;

   public LittleEndianReader(AlignedStorage owner, long offset) {
      this.offset = offset;
      this.owner = owner;
      this.buffer = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
   }

   public final int readUnsignedShort(int pos) {
      return this.buffer.getShort(pos) & 65535;
   }

   public final long readInt(int pos) {
      // Unlike readUnsignedInt, the value is sign-extended, so bytes FF FF FF FF read as −1.
      return this.buffer.getInt(pos);
   }

   public final long readUnsignedInt(int pos) {
      return this.buffer.getInt(pos) & 0xFFFFFFFFL;
   }

   public final int readUnsignedByte(int pos) {
      return this.buffer.get(pos) & 0xFF;
   }
}
