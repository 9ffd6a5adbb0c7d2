package libs;

/**
 * Cast response that carries no data besides its type.
 */
public final class MultizoneStatusResponse extends FieldElement {
    public MultizoneStatusResponse() {
        super((byte) 0);
    }
}
