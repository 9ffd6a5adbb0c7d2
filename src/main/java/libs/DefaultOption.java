/*
 * A final BaseOption subclass that adds no fields or behavior.
 */
package libs;

public final class DefaultOption extends BaseOption {

	public DefaultOption() {
	}
}
