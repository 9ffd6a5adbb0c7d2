package libs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * ASN.1 SET OF: an unordered collection of values. The DER form (normalize) writes the elements in
 * the ascending order of their encodings.
 */
public class SetElement extends Theme {
	public final Vector items = new Vector();

	public SetElement(Init init) {
		Vector values = (Vector) init.target;
		for (int i = 0; i < values.size(); i++) {
			this.items.addElement(init.getCore(i));
		}
	}

	public SetElement(Asn1Encodable[] values) {
		for (Asn1Encodable value : values) {
			this.items.addElement(value);
		}
	}

	public SetElement(Asn1Encodable value) {
		this.items.addElement(value);
	}

	/** The value as a set: a set as it is, or an encodable whose value is one. */
	public static SetElement getInstance(Object obj) {
		if (obj == null || obj instanceof SetElement) {
			return (SetElement) obj;
		}
		if (obj instanceof Asn1Encodable && ((Asn1Encodable) obj).toPrimitive() instanceof SetElement) {
			return (SetElement) ((Asn1Encodable) obj).toPrimitive();
		}
		throw new IllegalArgumentException("unknown object in getInstance: " + obj.getClass().getName());
	}

	/** The set an implicitly tagged value holds: its inner set, or the sequence's elements. */
	public static SetElement fromTagged(Height tagged) {
		Theme inner = tagged.getObject();
		if (inner instanceof SetElement) {
			return (SetElement) inner;
		}
		Init init = new Init((byte) 0);
		if (inner instanceof Param) {
			Enumeration e = ((Param) inner).elements();
			while (e.hasMoreElements()) {
				init.addCore((Asn1Encodable) e.nextElement());
			}
		} else {
			init.addCore(inner);
		}
		return new SetElement(init);
	}

	public int size() {
		return this.items.size();
	}

	public Asn1Encodable getObjectAt(int index) {
		return (Asn1Encodable) this.items.elementAt(index);
	}

	public Enumeration getObjects() {
		return this.items.elements();
	}

	@Override
	public void writeTo(Wrapper3 out) throws IOException {
		out.writeTag(49);
		out.writeLength(contentsLength());
		for (int i = 0; i < this.items.size(); i++) {
			out.writeObject(getObjectAt(i));
		}
	}

	private int contentsLength() throws IOException {
		int length = 0;
		for (int i = 0; i < this.items.size(); i++) {
			length += getObjectAt(i).toPrimitive().getTypeCode();
		}
		return length;
	}

	@Override
	public int getTypeCode() throws IOException {
		int length = contentsLength();
		return 1 + ByteSizeUtils.sizeOfLengthPrefix(length) + length;
	}

	@Override
	public boolean isTerminal() {
		return true;
	}

	/** The elements in DER order: sorted by their DER encodings, compared as unsigned bytes. */
	@Override
	public Theme normalize() {
		List<byte[]> encodings = new ArrayList<>();
		List<Theme> values = new ArrayList<>();
		try {
			for (int i = 0; i < this.items.size(); i++) {
				Theme value = getObjectAt(i).toPrimitive().normalize();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				value.writeTo(new Wrapper3((Object) bytes));
				int at = 0;
				while (at < encodings.size() && compare(encodings.get(at), bytes.toByteArray()) <= 0) {
					at++;
				}
				encodings.add(at, bytes.toByteArray());
				values.add(at, value);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot encode set element", e);
		}
		Init init = new Init((byte) 0);
		for (Theme value : values) {
			init.addCore(value);
		}
		return new SetElement(init);
	}

	private static int compare(byte[] a, byte[] b) {
		for (int i = 0; i < Math.min(a.length, b.length); i++) {
			if (a[i] != b[i]) {
				return (a[i] & 0xff) - (b[i] & 0xff);
			}
		}
		return a.length - b.length;
	}

	/** Equal sets hold equal elements, in any order. */
	@Override
	public boolean isCompatible(Theme other) {
		if (!(other instanceof SetElement) || ((SetElement) other).size() != size()) {
			return false;
		}
		SetElement a = (SetElement) normalize();
		SetElement b = (SetElement) other.normalize();
		for (int i = 0; i < a.size(); i++) {
			if (!a.getObjectAt(i).toPrimitive().equals(b.getObjectAt(i).toPrimitive())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = size();
		for (int i = 0; i < size(); i++) {
			hash += getObjectAt(i).toPrimitive().hashCode();
		}
		return hash;
	}
}
