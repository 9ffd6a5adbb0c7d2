package libs;

public class ChainedStreamReader extends CipherBase2 {
    public ChainedStreamReader() {
        // Fixed chain: GmacMac over CipherEngine over a BlockEngine built with byte 2.
        super(new GmacMac(new CipherEngine(new BlockEngine((byte)2), null)));
    }
}
