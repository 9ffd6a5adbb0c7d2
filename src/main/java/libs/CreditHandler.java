/*
 * Base for handlers that take only SMB2 packets: accepts filters by type, and the final dispatch
 * casts and hands off to handleCredit.
 */
package libs;

public abstract class CreditHandler extends PacketHandler {

    public CreditHandler(){
        super((byte) 2);
    }

    @Override
    public boolean accepts(Request4 request) {
        return request instanceof Smb2Packet;
    }

    @Override
    public final void dispatch(Request4 request) throws ProtocolException4 {
        handleCredit((Smb2Packet) request);
    }

    public abstract void handleCredit(Smb2Packet request) throws ProtocolException4;

}
