/*
 * Integer binary operation, tagged 1, that returns Java's remainder a % modulus.
 */
package libs;

public final class ModuloOp extends IntBinaryOp {

	public ModuloOp() {
		super((byte) 1);
	}

	@Override
	public final int modulo(int a, int modulus) {
		return a % modulus;
	}
}
