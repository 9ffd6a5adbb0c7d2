/*
 * Serializes a chunk of three string references followed by a SessionState. The username and
 * password indexes come from the document's stringIndex, with the password lookup given the
 * username as its first argument. The signature is written only when the state's mode is 3, with
 * -1 otherwise. prepare and the trailing bytes are delegated to the state.
 */
package libs;

public final class SessionStatusPacket extends XmlChunk {
    public final XmlDocument context;
    public final SessionState state = new SessionState(this);
    public java.lang.String username;
    public java.lang.String password;
    public java.lang.String signature;

    public SessionStatusPacket(XmlDocument packetContext) {
        super(packetContext, ResChunkType.Null);
        this.context = packetContext;
        ((NoOpHandler) this.header).version = 20;
    }

    @Override
    public final void prepare() {
        this.state.prepare();
    }

    @Override
    public final void write(LittleEndianWriter f) {
        f.writeInt(this.context.stringIndex(null, this.username));
        f.writeInt(this.context.stringIndex(this.username, this.password));
        SessionState state2 = this.state;
        if (state2.mode == 3) {
            f.writeInt(this.context.stringIndex(null, this.signature));
        } else {
            // -1 is written when mode is not 3, so the field count is the same in both cases.
            f.writeInt(-1);
        }
        state2.write(f);
    }
}
