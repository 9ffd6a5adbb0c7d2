package libs;

/** 128-bit SM4 keys ("KeyGenerator.SM4"; also the SM4 CMAC and GMAC keys). */
public class Sm4KeyGenerator extends BaseHmacProvider {
    public Sm4KeyGenerator() {
        super("SM4", 128, new SecureRandomParams());
    }
}
