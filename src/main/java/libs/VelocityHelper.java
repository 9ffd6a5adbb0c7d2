package libs;

/**
 * The velocity reader GestureTracker uses: per-pointer velocities of a VelocityTracker.
 */
public final class VelocityHelper {
	public static final DualModeCodec impl = new OverScrollerVelocity();

	private VelocityHelper() {
	}
}
