package libs;

/** GMAC over SM4 ("Mac.SM4-GMAC"): the GCM engine's tag over the input. */
public class Sm4GMac extends CipherBase2 {
    public Sm4GMac() {
        super(new GmacMac(new CipherEngine(new BlockCipherVariant((byte) 1), null)));
    }
}
