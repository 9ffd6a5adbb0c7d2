package libs;

/**
 * Follows a Cast channel's connection: logs when it comes up and when the receiver closes it.
 */
public final class MediaListener implements ResultCallback5 {

    @Override
    public void onResult(BooleanHolder connected) {
        AppLogger.debugTagged("CHROME", connected.flag ? "Connected" : "Disconnected");
    }
}
