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
	public final void writeTo(final ByteBuffer buffer)
	{
		super.writeTo(buffer);
		buffer.put((byte) 18);
		buffer.put((byte) 0);
		buffer.put((byte) 0);
		buffer.put((byte) 0);
		buffer.put(type);
	}
}
