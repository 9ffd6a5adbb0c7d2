package libs;

public class ChainedStreamReader extends CipherBase2 {
    public ChainedStreamReader() {
        // Fixed chain: GmacMac over CipherEngine over Noekeon (CipherVariant kind 2).
        super(new GmacMac(new CipherEngine(new CipherVariant((byte)2), null)));
    }
}
