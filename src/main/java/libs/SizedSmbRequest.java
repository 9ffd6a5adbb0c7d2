/*
 * Request base that keeps a size given at construction and returns it from getSize.
 */
package libs;

public abstract class SizedSmbRequest extends ChunkParser {
	public final int size;

	public SizedSmbRequest(int i, Dialect dialect, Command command, long j, long j2, int i2) {
		super(i, dialect, command, j, j2);
		this.size = i2;
	}

	@Override
	public final int getSize() {
		return this.size;
	}
}
