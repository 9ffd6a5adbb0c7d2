/*
 * The constructor consumes input from the stream: kind 1 reads and discards exactly 20 bytes, and
 * any other kind hands the stream to AbstractKeyAgreement.Run.
 */
package libs;

public final class RandomSeedStream extends BaseNode {
	public RandomSeedStream(ObjectStream stream, byte kind) {
		super();
		switch (kind) {
			case 1:
				byte[] buffer = new byte[20];
				stream.readFully(buffer, 0, buffer.length);
				break;
			default:
				AbstractKeyAgreement.Run(stream);
		}
	}
}
