/*
 * A VectorGroup whose element name is the fixed string "switch".
 */
package libs;

public final class SwitchOption extends VectorGroup {

	@Override
	public final java.lang.String getElementName() {
		return "switch";
	}
}
