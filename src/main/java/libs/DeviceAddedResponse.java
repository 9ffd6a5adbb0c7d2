package libs;

/**
 * Cast response that carries no data besides its type.
 */
public final class DeviceAddedResponse extends FieldElement {
    public DeviceAddedResponse() {
        super((byte) 0);
    }
}
