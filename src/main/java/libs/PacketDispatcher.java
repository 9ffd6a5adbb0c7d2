package libs;

/**
 * Writes one SMB2 file information record (ssh) into a set-info request's buffer (pw);
 * getPriority is its information class.
 */
public interface PacketDispatcher {
    int getPriority();
    void dispatch(Object ssh, PacketWriter pw);
}
