/*
 * Predicate that ignores its arguments, stamps the owner's connectionLimiter.lastTime with the
 * current time, and always returns true.
 */
package libs;

public final class TouchTimeUpdater implements VarargsPredicate {
	public final AbstractHttpServer owner;

	public TouchTimeUpdater(AbstractHttpServer owner) {
		this.owner = owner;
	}

	@Override
	public final boolean test(Object... args) {
		ActivityState limiter = owner.connectionLimiter;
		limiter.lastTime = System.currentTimeMillis();
		return true;
	}
}
