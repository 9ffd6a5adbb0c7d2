package libs;

/**
 * The parameters of an EncFS volume as its .encfs6.xml holds them (MapHelper.parseEncFsConfig
 * reads them, CryptoVolume.createConfig writes them). nameAlgorithm: 0 nameio/block, 1
 * nameio/block32, 2 nameio/stream, 3 nameio/null. keySize is in bits.
 */
public final class EncfsConfig {
    public int nameAlgorithm;
    public int keySize;
    public int blockSize;
    public boolean uniqueIV;
    public boolean chainedNameIV;
    public boolean externalIVChaining;
    public boolean allowHoles;
    public int blockMACBytes;
    public int blockMACRandBytes;
    public int encodedKeySize;
    public String encodedKeyData;
    public int saltLen;
    public String saltData;
    public int kdfIterations;
}
