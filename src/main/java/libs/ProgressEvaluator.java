package libs;

/**
 * The "progress" property of a ProgressIconDrawable for its animators: kind 2 drives the forward
 * run (0 to 1), kind 3 the backward run (1 to 2). Each new value redraws the icon.
 */
public final class ProgressEvaluator extends ValueConverter {
    public final byte kind;

    public ProgressEvaluator(byte kind) {
        super("progress");
        this.kind = kind;
    }

    @Override
    public final Object convert(Object target) {
        return ((ProgressIconDrawable) target).progress;
    }

    @Override
    public final void setValue(Object target, Object value) {
        ProgressIconDrawable drawable = (ProgressIconDrawable) target;
        drawable.progress = (Float) value;
        drawable.invalidateSelf();
    }
}
