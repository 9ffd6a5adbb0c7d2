/*
 * Holds a name, its values and a kind taken from the low eight bits of the record flag. For
 * example, a flag of 0x1FF gives 255.
 */
package libs;

public final class TypeSpec {
	public long[] values;
	public String name;
	public final short mKind;

	public TypeSpec(SubstreamRecord aItem) {
		this.mKind = (short) (aItem.flag & 255);
	}

	@Override
	public final String toString() {
		return "TypeSpec{name='" + this.name + "', id=" + (int) this.mKind + "}";
	}
}
