package libs;

/**
 * Holds one Context3 reference, set once at construction.
 */
public final class RxWrapper {
	public final Context3 inner;

	public RxWrapper(RecycleHelper helper, Context3 inner) {
		Logger2 tag = Context3.LOGGER;
		this.inner = inner;
	}

	public RxWrapper(Context3 inner) {
		this.inner = inner;
	}
}
