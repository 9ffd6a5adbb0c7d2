package libs;

/**
 * Hands the date picked in MediaMetadataHelper's apply dialog (the time, then the apply-to-all
 * flag) on to the caller's callback.
 */
public final class ApplyListener implements VarargsPredicate {
	public final VarargsPredicate callback;
	public final byte kind;

	public ApplyListener(VarargsPredicate callback, byte kind) {
		this.callback = callback;
		this.kind = kind;
	}

	@Override
	public boolean test(Object... args) {
		return callback != null && callback.test(args);
	}
}
