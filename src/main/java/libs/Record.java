/*
 * Holds a record's type code and optional payload bytes. toString lists the bytes as unsigned
 * decimals.
 */
package libs;

public final class Record {
	public final int recordType;
	public byte[] recordData;

	public Record(int type) {
		recordType = type;
	}

	@Override
	public final java.lang.String toString() {
		StringBuilder hex = recordData == null ? null : new StringBuilder("{ ");
		if (hex != null) {
			for (int i = 0; i < recordData.length; i++) {
				if (i > 0) {
					hex.append(", ");
				}
				// Masking prints bytes unsigned; for example, -1 prints as 255.
				hex.append(recordData[i] & 0xFF);
			}
			hex.append(" }");
		}
		// With no data, hex is null and prints as "null". recordType appears twice, and the parts
		// have no separators.
		return "recordType > " + recordType +
				"recordEnumType > " + recordType +
				"recordData > " + hex;
	}
}
