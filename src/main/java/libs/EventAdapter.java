package libs;

/**
 * Adapter with empty callbacks; override the ones needed.
 */
public abstract class EventAdapter {

    public void onFirst(ChannelState progress) {
    }

    public void onSecond(ChannelState progress) {
    }

    /**
     * Unlike the other three callbacks, this one receives no event.
     */
    public void onReset() {
    }

    public void onThird(ChannelState progress) {
    }
}
