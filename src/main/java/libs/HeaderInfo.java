package libs;

public final class HeaderInfo {
    public HeaderInfo(ObjectStream objectStream) {
        // Consumes one object from the stream; it must be a FrameHeader.
        FrameHeader header = (FrameHeader) objectStream.readObject();
        int length = header.version;
    }
}
