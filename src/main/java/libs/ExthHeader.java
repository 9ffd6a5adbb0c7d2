package libs;

import java.util.ArrayList;

/**
 * The EXTH block of a MOBI header: where it starts in the record, and its records in file order.
 */
public final class ExthHeader {
	public final int offset;
	public ArrayList records = new ArrayList();

	public ExthHeader(int offset) {
		this.offset = offset;
	}
}
