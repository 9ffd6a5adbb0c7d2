/*
 * Holds one final string, built by passing a zero byte to FieldElement.
 */
package libs;

public final class ChiText extends FieldElement {

	public final java.lang.String text;


	public ChiText(java.lang.String str) {
		super((byte) 0);
		text = str;
	}



}
