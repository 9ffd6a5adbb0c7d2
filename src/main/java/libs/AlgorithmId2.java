package libs;

import java.util.Enumeration;

/**
 * An algorithm identifier: the algorithm's object identifier, with optional parameters.
 */
public class AlgorithmId2 extends Asn1Object {
	public final Asn1ObjectIdentifier algorithm;
	public final Asn1Encodable parameters;

	public AlgorithmId2(Asn1ObjectIdentifier algorithm) {
		this(algorithm, null);
	}

	public AlgorithmId2(Asn1ObjectIdentifier algorithm, Asn1Encodable parameters) {
		this.algorithm = algorithm;
		this.parameters = parameters;
	}

	/**
	 * Reads the identifier, then the parameters when the sequence holds them.
	 */
	public AlgorithmId2(Param sequence) {
		Enumeration objects = sequence.getObjects();
		this.algorithm = (Asn1ObjectIdentifier) objects.nextElement();
		this.parameters = objects.hasMoreElements() ? (Asn1Encodable) objects.nextElement() : null;
	}

	/**
	 * An AlgorithmId2 is returned as it is, null gives null, and anything else is parsed as a Param.
	 */
	public static AlgorithmId2 read(Object obj) {
		if (obj instanceof AlgorithmId2) {
			return (AlgorithmId2) obj;
		}
		if (obj != null) {
			return new AlgorithmId2(Param.getInstance(obj));
		}
		return null;
	}

	@Override
	public Theme toPrimitive() {
		Init vector = new Init((byte) 0);
		vector.addCore(this.algorithm);
		if (this.parameters != null) {
			vector.addCore(this.parameters);
		}
		return new GroupNode(vector);
	}
}
