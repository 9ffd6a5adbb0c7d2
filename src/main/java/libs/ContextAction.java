package libs;

/**
 * Hands the DOCX-to-HTML conversion state (target) to the elements being converted.
 */
public final class ContextAction {
    public final Object target;
    public final byte kind;

    public ContextAction(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }
}
