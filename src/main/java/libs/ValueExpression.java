/*
 * Holds an ASN.1 pair of an object identifier and its parameters, and toPrimitive encodes the pair
 * as a GroupNode holding the identifier first, then the parameters. The constructors build the
 * pair from a bare integer, from a decoded two-element Param, or from an integer plus three k
 * values that must be consistently ordered.
 */
package libs;

import java.math.BigInteger;

public final class ValueExpression extends Asn1Object implements NumberConstants {
	public final Theme parameters;
	public final Asn1ObjectIdentifier identifier;

	public ValueExpression(BigInteger expr) {
		this.identifier = NumberConstants.Sign;
		this.parameters = new Asn1Integer(expr);
	}

	public ValueExpression(Param init) {
		this.identifier = Asn1ObjectIdentifier.from(init.elementAt(0));
		this.parameters = init.elementAt(1).toPrimitive();
	}

	public ValueExpression(int mod, int pub, int priv, int theta) {
		this.identifier = NumberConstants.User;
		Init s = new Init((byte) 0);
		s.addCore(new Asn1Integer(mod));
		// When priv is 0, theta must also be 0, and pub alone is encoded under TrinomialBasis, so
		// (163, 9, 0, 0) is accepted.
		if (priv == 0) {
			if (theta != 0) {
				ErrorThrower.throwIllegalArgumentMessage("inconsistent k values");
				throw null; // 虽然这里是多余的, 但是不加这一行, javac编译器并不知道这里会抛出异常
			}
			s.addCore(NumberConstants.TrinomialBasis);
			s.addCore(new Asn1Integer(pub));
		} else if (priv <= pub || theta <= priv) {
			ErrorThrower.throwIllegalArgumentMessage("inconsistent k values");
			throw null; // 虽然这里是多余的, 但是不加这一行, javac编译器并不知道这里会抛出异常
		} else {
			s.addCore(NumberConstants.Page);
			Init e = new Init((byte) 0);
			e.addCore(new Asn1Integer(pub));
			e.addCore(new Asn1Integer(priv));
			e.addCore(new Asn1Integer(theta));
			s.addCore(new GroupNode(e));
		}
		this.parameters = new GroupNode(s);
	}
	
	@Override
	public final Theme toPrimitive() {
		Init s = new Init((byte) 0);
		s.addCore(this.identifier);
		s.addCore(this.parameters);
		return new GroupNode(s);
	}
}
