package libs;

/**
 * Merging of optional settings: a value set on the first side wins over the second.
 */
public final class FieldOps {
    private FieldOps() {
    }

    public static NullableValue combine(NullableValue first, NullableValue second) {
        return first.isPresent() ? first : second;
    }
}
