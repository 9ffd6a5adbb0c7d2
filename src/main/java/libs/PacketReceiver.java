package libs;

/** One stage of the chain that handles each packet received from the server. */
public interface PacketReceiver {
    void receive(Request4 packet) throws ProtocolException4;
}
