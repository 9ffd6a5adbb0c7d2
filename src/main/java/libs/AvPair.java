/*
 * Pairs an AvId attribute with a value and writes the pair to a PacketWriter.
 */
package libs;

public abstract class AvPair {

    public final AvId attribute;
    public java.lang.Object value;

    public AvPair(AvId attribute) {
        this.attribute = attribute;
    }

    public AvPair(AvId attribute, java.lang.Object value) {
        this.attribute = attribute;
        this.value = value;
    }

    /**
     * Writes the attribute's id, then a fixed 4, then the value as a long. The value must be a
     * Long, or the cast fails.
     */
    public void writeTo(PacketWriter packetWriter) {
        packetWriter.writeInt((int) (long) attribute.value);
        packetWriter.writeInt(4);
        packetWriter.writeLong((Long) value);
    }

    @Override
    public final java.lang.String toString() {
        return "AvPair{avId=" + attribute.name() + ", value=" + value + '}';
    }
}
