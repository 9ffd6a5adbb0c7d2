/*
 * A BaseClient preset with a fresh LtBuffer and a DefaultAuth built from byte 2.
 */
package libs;

public class DefaultTransformer extends BaseClient {

	public DefaultTransformer() {
		super(new LtBuffer(), new DefaultAuth((byte) 2));
	}
}
