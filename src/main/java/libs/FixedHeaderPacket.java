/*
 * Six-byte SCSI command; write adds byte 18, three zero bytes and the stored type byte after what
 * the base class writes.
 */
package libs;

import java.nio.ByteBuffer;

public final class FixedHeaderPacket extends ScsiCommand
{
	public final byte type;

	public FixedHeaderPacket(byte type)
	{
		super(type, 0, (byte) 6);
		this.type = type;
	}

	@Override
	public final void write(final ByteBuffer buffer)
	{
		super.write(buffer);
		buffer.put((byte) 18);
		buffer.put((byte) 0);
		buffer.put((byte) 0);
		buffer.put((byte) 0);
		buffer.put(type);
	}
}
