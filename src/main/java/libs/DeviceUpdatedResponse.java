package libs;

/**
 * Cast response that carries no data besides its type.
 */
public final class DeviceUpdatedResponse extends FieldElement {
    public DeviceUpdatedResponse() {
        super((byte) 0);
    }
}
