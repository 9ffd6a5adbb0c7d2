/*
 * The constructor sets fixed header values. encodeAt writes the opcode, a zero byte and the 32-bit
 * pipe handle. Both decode methods read nothing and report 0.
 */
package libs;

/**
 * TransPeekNamedPipe request for an already-open pipe handle.
 */
public final class PeekNamedPipeTransport extends SmbTransaction {
	public final int handle;

	public PeekNamedPipeTransport(String pipeName, int handle) {
		this.pipeName = pipeName;
		this.handle = handle;
		// 0x22 + 3 gives a structure size of 37.
		this.structureSize = 0x22 + 3;
		this.opCode = 0x23;
		this.unsetValue = -1;
		this.reserved = 0x06;
		this.mode = 0x01;
		this.version = 0x02;
	}

	@Override
	public final int encodeAt(int offset, byte[] buffer) {
		buffer[offset++] = (byte) opCode;
		buffer[offset++] = (byte) 0x00;
		// The handle goes right after the opcode byte and the zero byte.
		ByteEncoding.putInt(handle, offset, buffer);
		return 4;
	}

	@Override
	public final int decodeAt(int offset, byte[] buffer) {
		return 0;
	}

	@Override
	public final int decodeAll(byte[] buffer) {
		return 0;
	}

	@Override
	public final String toString() {
		return new String(StringBuilders.concat(new StringBuilder("TransPeekNamedPipe[").append(super.toString())
				.append(",pipeName="), pipeName, "]"));
	}
}
