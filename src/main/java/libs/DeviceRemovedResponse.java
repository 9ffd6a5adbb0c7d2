package libs;

/**
 * Cast response that carries no data besides its type.
 */
public final class DeviceRemovedResponse extends FieldElement {
    public DeviceRemovedResponse() {
        super((byte) 0);
    }
}
