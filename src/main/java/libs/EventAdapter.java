package libs;

/**
 * Adapter with empty callbacks; override the ones needed.
 */
public abstract class EventAdapter {

    public void onFirst(ProgressEvent progress) {
    }

    public void onSecond(ProgressEvent progress) {
    }

    /**
     * Unlike the other three callbacks, this one receives no event.
     */
    public void onReset() {
    }

    public void onThird(ProgressEvent progress) {
    }
}
