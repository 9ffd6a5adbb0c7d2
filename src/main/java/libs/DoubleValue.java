/*
 * Reads one double from the stream when built, logs it at finest level and prints it with a
 * "doub:" prefix.
 */
package libs;

public final class DoubleValue extends ObjectLogger {
	public final double value;

	public DoubleValue(final CountingInputStream4 countingInputStream) {
		this.value = countingInputStream.readDouble();
		ObjectLogger.logger.finest("PsdDouble.value: " + this.value);
	}

	@Override
	public final java.lang.String toString() {
		return "doub:" + this.value;
	}
}
