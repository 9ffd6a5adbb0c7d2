package libs;

/**
 * Holds a touch point and its timestamp; the Point object is fixed, but its coordinates stay
 * mutable.
 */
public final class TouchTracker {
    public final android.graphics.Point point = new android.graphics.Point();
    public long timestamp;
}
