package libs;

/**
 * Implementations write their packet to pw within the given SSH context.
 */
public interface PacketDispatcher {
    int getPriority();
    void dispatch(SshContext ssh, PacketWriter pw);
}
