package libs;

/**
 * The certificate's "serialNumber" field.
 */
public final class SerialField implements CertAttrSet {
    public final SerialNumber serial;

    public SerialField(int serial) {
        this.serial = new SerialNumber(serial);
    }

    @Override
    public void encode(DerEncoder out) {
        out.writeInteger(serial.value);
    }

    @Override
    public String getName() {
        return "serialNumber";
    }
}
