package libs;

/**
 * Cast response that carries no data besides its type.
 */
public final class LoadFailedResponse extends FieldElement {
    public LoadFailedResponse() {
        super((byte) 0);
    }
}
