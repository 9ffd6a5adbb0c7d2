package libs;

public class PbeMd2DesCipher extends BasePbeGenerator {

    public PbeMd2DesCipher() {
        super("PBEwithMD2andDES", CipherMode.MD2_DES, true, 0, 5, 64, 64);

    }
}
