/*
 * Range2 record built with the fixed code 515, plus a mutable index field.
 */
package libs;

public final class SizedRecord extends Range2 {
	public int index;

	public SizedRecord(int id, long value) {
		super(515, id, value);
	}
}
