package libs;

/**
 * Type tests on DOCX document elements: the element as the given type, or EMPTY when it is not
 * one.
 */
public final class ContextLookup {
    private ContextLookup() {
    }

    public static NullableValue find(Class type, Object element) {
        return type.isInstance(element) ? NullableValue.of(element) : NullableValue.EMPTY;
    }
}
