package libs;

/**
 * The animated property of the play/pause shape: BackArrowDrawable's progress, from 0 to 1.
 * Setting it redraws the drawable.
 */
public final class VariantAction extends ValueConverter {
	public final byte kind;

	public VariantAction(byte kind) {
		super("progress");
		this.kind = kind;
	}

	@Override
	public Object convert(Object drawable) {
		return ((BackArrowDrawable) drawable).progress;
	}

	@Override
	public void setValue(Object drawable, Object value) {
		BackArrowDrawable d = (BackArrowDrawable) drawable;
		d.progress = (Float) value;
		d.invalidateSelf();
	}
}
