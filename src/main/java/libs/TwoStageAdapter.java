/*
 * Fixes CipherBase2's engine as a CipherAdapter around a CipherEngine built with byte 2.
 */
package libs;

public class TwoStageAdapter extends CipherBase2 {
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TwoStageAdapter() {
		super(new CipherAdapter(new CipherEngine((byte) 2)));
	}
}
