package libs;

/** Told when a Channel has been closed (ErrorPoster kind 4 completes the close). */
public interface BaseDialogListener {
    void onChannelClosed(Channel channel);
}
