package libs;

/**
 * Cast response that carries no data besides its type.
 */
public final class CloseResponse extends FieldElement {
    public CloseResponse() {
        super((byte) 0);
    }
}
