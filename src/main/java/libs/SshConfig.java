/*
 * Builds the default algorithm lists for an SSH client setup on sshj: key exchange, host key
 * signatures, ciphers, compression and MACs, plus a random source and a logger. All of this
 * happens in the single constructor, and each list keeps the order its entries are written in.
 * Only the cipher list is checked at run time. Every candidate is created and initialised once,
 * and any that throws is logged and dropped, so the final cipher list can be shorter on some
 * devices.
 */
package libs;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import net.schmizz.sshj.transport.cipher.Cipher;

public final class SshConfig {

    /**
     * Not final, so it can be swapped after construction. The constructor takes it from the same
     * default factory that it stores in loggerFactory, and the cipher probe already writes
     * warnings to it.
     */
    public Logger2 logger;
    public Deadline loggerFactory;
    /**
     * A LinkedList copy of the 14 signature factories, so entries can be added, removed or
     * reordered after construction.
     */
    public final LinkedList<SignatureFactory> hostKeyAlgorithms;
    /**
     * Backed by Arrays.asList, as are the MAC and compression lists. Entries can be replaced with
     * set, but add and remove throw UnsupportedOperationException.
     */
    public final List<MediaSource> keyExchangeFactories;
    public final Wrapper2 randomFactory;
    /**
     * Not final, so a caller can replace the whole list; by default it is a fixed-size list
     * holding one factory.
     */
    public List<MediaSource> compressionFactories;
    public final List<MacFactory> macFactories;
    /**
     * Holds only the candidates that survived the constructor's probe, in their original order.
     */
    public final LinkedList<MediaSource> cipherFactories;
    public final TypedHelper threadingMode;
    public final String version;

    public SshConfig() {
        TypedHelper defaultFactory = Deadline.DEFAULT;
        this.loggerFactory = defaultFactory;
        this.logger = defaultFactory.getLogger(SshConfig.class);
        this.version = "SSHJ_0.40.0";

        BuiltinFactory builtin1 = new BuiltinFactory((byte) 1);
        BuiltinFactory builtin2 = new BuiltinFactory((byte) 2);
        BuiltinFactory builtin3 = new BuiltinFactory((byte) 4);
        BuiltinFactory builtin4 = new BuiltinFactory((byte) 8);
        BuiltinFactory builtin5 = new BuiltinFactory((byte) 7);
        BuiltinFactory builtin6 = new BuiltinFactory((byte) 6);
        BuiltinFactory builtin7 = new BuiltinFactory((byte) 3);
        // Each group factory takes a name, a modulus, generator TWO and a hash factory. Names with
        // the same group number share a modulus. For example, group14-sha1 and group14-sha256 both
        // use BIG_VALUE_C and differ only in hash factory, 16 versus 17.
        DhGroupFactory group1Sha1 = new DhGroupFactory("diffie-hellman-group1-sha1", BigIntegerConstants.BIG_PRIME_B, BigIntegerConstants.TWO, new BuiltinFactory((byte) 16));
        DhGroupFactory group14Sha1 = new DhGroupFactory("diffie-hellman-group14-sha1", BigIntegerConstants.BIG_VALUE_C, BigIntegerConstants.TWO, new BuiltinFactory((byte) 16));
        DhGroupFactory group14Sha256 = new DhGroupFactory("diffie-hellman-group14-sha256", BigIntegerConstants.BIG_VALUE_C, BigIntegerConstants.TWO, new BuiltinFactory((byte) 17));
        DhGroupFactory group15Sha512 = new DhGroupFactory("diffie-hellman-group15-sha512", BigIntegerConstants.BIG_VALUE_D, BigIntegerConstants.TWO, new BuiltinFactory((byte) 19));
        DhGroupFactory group16Sha512 = new DhGroupFactory("diffie-hellman-group16-sha512", BigIntegerConstants.BIG_VALUE_E, BigIntegerConstants.TWO, new BuiltinFactory((byte) 19));
        DhGroupFactory group17Sha512 = new DhGroupFactory("diffie-hellman-group17-sha512", BigIntegerConstants.BIG_VALUE_F, BigIntegerConstants.TWO, new BuiltinFactory((byte) 19));
        DhGroupFactory group18Sha512 = new DhGroupFactory("diffie-hellman-group18-sha512", BigIntegerConstants.BIG_VALUE_G, BigIntegerConstants.TWO, new BuiltinFactory((byte) 19));
        DhGroupFactory group14Sha256Ssh = new DhGroupFactory("diffie-hellman-group14-sha256@ssh.com", BigIntegerConstants.BIG_VALUE_C, BigIntegerConstants.TWO, new BuiltinFactory((byte) 17));
        DhGroupFactory group15Sha256 = new DhGroupFactory("diffie-hellman-group15-sha256", BigIntegerConstants.BIG_VALUE_D, BigIntegerConstants.TWO, new BuiltinFactory((byte) 17));
        DhGroupFactory group15Sha256Ssh = new DhGroupFactory("diffie-hellman-group15-sha256@ssh.com", BigIntegerConstants.BIG_VALUE_D, BigIntegerConstants.TWO, new BuiltinFactory((byte) 17));
        DhGroupFactory group15Sha384Ssh = new DhGroupFactory("diffie-hellman-group15-sha384@ssh.com", BigIntegerConstants.BIG_VALUE_D, BigIntegerConstants.TWO, new BuiltinFactory((byte) 18));
        DhGroupFactory group16Sha256 = new DhGroupFactory("diffie-hellman-group16-sha256", BigIntegerConstants.BIG_VALUE_E, BigIntegerConstants.TWO, new BuiltinFactory((byte) 17));
        DhGroupFactory group16Sha384Ssh = new DhGroupFactory("diffie-hellman-group16-sha384@ssh.com", BigIntegerConstants.BIG_VALUE_E, BigIntegerConstants.TWO, new BuiltinFactory((byte) 18));
        DhGroupFactory group16Sha512Ssh = new DhGroupFactory("diffie-hellman-group16-sha512@ssh.com", BigIntegerConstants.BIG_VALUE_E, BigIntegerConstants.TWO, new BuiltinFactory((byte) 19));
        // Built on its own only to be passed to the last group factory inside the list below; it
        // uses byte 19, like the other sha512 entries.
        BuiltinFactory builtin8 = new BuiltinFactory((byte) 19);
        // 23 entries: seven built-in factories first, then 15 group factories, then one more
        // built-in factory last.
        this.keyExchangeFactories = Arrays.asList(builtin1, builtin2, builtin3, builtin4, builtin5, builtin6, builtin7, group1Sha1, group14Sha1, group14Sha256, group15Sha512, group16Sha512, group17Sha512, group18Sha512, group14Sha256Ssh, group15Sha256, group15Sha256Ssh, group15Sha384Ssh, group16Sha256, group16Sha384Ssh, group16Sha512Ssh, new DhGroupFactory("diffie-hellman-group18-sha512@ssh.com", BigIntegerConstants.BIG_VALUE_G, BigIntegerConstants.TWO, builtin8), new BuiltinFactory((byte) 9));

        // The ed25519 and certificate entries take their name from the key type's typeName, while
        // the others spell the name out. Each entry pairs a BuiltinFactory with a VerifyContext
        // key type.
        SignatureFactory ed25519Cert = new SignatureFactory(VerifyContext.ED25519_CERT.typeName, new BuiltinFactory((byte) 24), VerifyContext.ED25519_CERT);
        SignatureFactory ed25519 = new SignatureFactory(VerifyContext.ED25519.typeName, new BuiltinFactory((byte) 24), VerifyContext.ED25519);
        SignatureFactory ecdsa521Cert = new SignatureFactory(VerifyContext.ECDSA521_CERT.typeName, new BuiltinFactory((byte) 23), VerifyContext.ECDSA521_CERT);
        Ecdsa521KeyType ecdsa521Type = VerifyContext.ECDSA521;
        SignatureFactory ecdsa521 = new SignatureFactory("ecdsa-sha2-nistp521", new BuiltinFactory((byte) 23), ecdsa521Type);
        SignatureFactory ecdsa384Cert = new SignatureFactory(VerifyContext.ECDSA384_CERT.typeName, new BuiltinFactory((byte) 22), VerifyContext.ECDSA384_CERT);
        Ecdsa384KeyType ecdsa384Type = VerifyContext.ECDSA384;
        SignatureFactory ecdsa384 = new SignatureFactory("ecdsa-sha2-nistp384", new BuiltinFactory((byte) 22), ecdsa384Type);
        SignatureFactory ecdsa256Cert = new SignatureFactory(VerifyContext.ECDSA256_CERT.typeName, new BuiltinFactory((byte) 21), VerifyContext.ECDSA256_CERT);
        Ecdsa256KeyType ecdsa256Type = VerifyContext.ECDSA256;
        SignatureFactory ecdsa256 = new SignatureFactory("ecdsa-sha2-nistp256", new BuiltinFactory((byte) 21), ecdsa256Type);
        // rsa-sha2-512, rsa-sha2-256 and ssh-rsa share the RSA key type and differ only by name
        // and built-in factory: 27, 26 and 28. dsaCert and ssh-dss share factory 20.
        SignatureFactory rsaSha512 = new SignatureFactory("rsa-sha2-512", new BuiltinFactory((byte) 27), VerifyContext.RSA);
        SignatureFactory rsaSha256 = new SignatureFactory("rsa-sha2-256", new BuiltinFactory((byte) 26), VerifyContext.RSA);
        SignatureFactory rsaCert = new SignatureFactory("ssh-rsa-cert-v01@openssh.com", new BuiltinFactory((byte) 25), VerifyContext.RSA_CERT);
        SignatureFactory dsaCert = new SignatureFactory(VerifyContext.DSA_CERT.typeName, new BuiltinFactory((byte) 20), VerifyContext.DSA_CERT);
        SignatureFactory sshRsa = new SignatureFactory("ssh-rsa", new BuiltinFactory((byte) 28), VerifyContext.RSA);
        DsaKeyType dsaType = VerifyContext.DSA;
        this.hostKeyAlgorithms = new LinkedList<>(Arrays.asList(ed25519Cert, ed25519, ecdsa521Cert, ecdsa521, ecdsa384Cert, ecdsa384, ecdsa256Cert, ecdsa256, rsaSha512, rsaSha256, rsaCert, dsaCert, sshRsa, new SignatureFactory("ssh-dss", new BuiltinFactory((byte) 20), dsaType)));

        this.randomFactory = new Wrapper2(new BuiltinFactory((byte) 10));
        Arrays.asList(new BuiltinFactory((byte) 13), new BuiltinFactory((byte) 14), new BuiltinFactory((byte) 12), new BuiltinFactory((byte) 15));
        // 33 candidates. Each BlockCipherSpec passes a first int of 16 for AES, Serpent and
        // Twofish, and 8 for Blowfish, CAST5, IDEA and DESede. Next comes a key size that matches
        // the name where the name has one, for example 192 for aes192-ctr, followed by the name
        // and the algorithm and mode names.
        List<MediaSource> cipherCandidates = Arrays.asList(new BuiltinFactory((byte) 0), new BlockCipherSpec(16, 256, "aes256-ctr", "AES", "CTR"), new BlockCipherSpec(16, 192, "aes192-ctr", "AES", "CTR"), new BlockCipherSpec(16, 128, "aes128-ctr", "AES", "CTR"), new GcmCipherFactory(256, "aes256-gcm@openssh.com"), new GcmCipherFactory(128, "aes128-gcm@openssh.com"), new BlockCipherSpec(16, 256, "aes256-cbc", "AES", "CBC"), new BlockCipherSpec(16, 192, "aes192-cbc", "AES", "CBC"), new BlockCipherSpec(16, 128, "aes128-cbc", "AES", "CBC"), new BlockCipherSpec(8, 128, "blowfish-cbc", "Blowfish", "CBC"), new BlockCipherSpec(8, 256, "blowfish-ctr", "Blowfish", "CTR"), new BlockCipherSpec(8, 128, "cast128-cbc", "CAST5", "CBC"), new BlockCipherSpec(8, 128, "cast128-ctr", "CAST5", "CTR"), new BlockCipherSpec(8, 128, "idea-cbc", "IDEA", "CBC"), new BlockCipherSpec(8, 128, "idea-ctr", "IDEA", "CTR"), new BlockCipherSpec(16, 128, "serpent128-cbc", "Serpent", "CBC"), new BlockCipherSpec(16, 128, "serpent128-ctr", "Serpent", "CTR"), new BlockCipherSpec(16, 192, "serpent192-cbc", "Serpent", "CBC"), new BlockCipherSpec(16, 192, "serpent192-ctr", "Serpent", "CTR"), new BlockCipherSpec(16, 256, "serpent256-cbc", "Serpent", "CBC"), new BlockCipherSpec(16, 256, "serpent256-ctr", "Serpent", "CTR"), new BlockCipherSpec(8, 192, "3des-cbc", "DESede", "CBC"), new BlockCipherSpec(8, 192, "3des-ctr", "DESede", "CTR"), new BlockCipherSpec(16, 128, "twofish128-cbc", "Twofish", "CBC"), new BlockCipherSpec(16, 128, "twofish128-ctr", "Twofish", "CTR"), new BlockCipherSpec(16, 192, "twofish192-cbc", "Twofish", "CBC"), new BlockCipherSpec(16, 192, "twofish192-ctr", "Twofish", "CTR"), new BlockCipherSpec(16, 256, "twofish256-cbc", "Twofish", "CBC"), new BlockCipherSpec(16, 256, "twofish256-ctr", "Twofish", "CTR"), new BlockCipherSpec(16, 256, "twofish-cbc", "Twofish", "CBC"), new StreamCipherFactory("arcfour", 128, "ARCFOUR"), new StreamCipherFactory("arcfour128", 128, "RC4"), new StreamCipherFactory("arcfour256", 256, "RC4"));

        // Drop every cipher that cannot be created and initialised on this device
        LinkedList<MediaSource> ciphers = new LinkedList<>(cipherCandidates);
        // Arrays.asList gives a fixed-size list whose iterator cannot remove, so the candidates
        // are copied into a LinkedList first. ListIterator.remove then drops the current entry in
        // place, and the loop carries on with the next one.
        ListIterator<MediaSource> iterator = ciphers.listIterator();
        while (iterator.hasNext()) {
            MediaSource next = iterator.next();
            try {
                // The probe creates the cipher and initialises it for encryption with throwaway
                // buffers sized from its block size and IV size. Any exception here, including a
                // failed cast to Cipher, removes the candidate.
                Cipher digest = (Cipher) next.create();
                byte[] block = new byte[digest.getBlockSize()];
                digest.init(Cipher.Mode.Encrypt, block, new byte[digest.getIVSize()]);
            } catch (Exception e) {
                this.logger.warn("Cipher [{}] disabled: {}", next.getName(), e.getCause().getMessage());
                iterator.remove();
            }
        }
        this.cipherFactories = ciphers;
        // Logged after filtering, so the debug line lists only the ciphers that are usable.
        this.logger.debug("Available Ciphers {}", this.cipherFactories);

        this.compressionFactories = Arrays.asList(new BuiltinFactory((byte) 11));
        // Each MAC factory takes a protocol name, an HMAC algorithm name, two lengths and a flag.
        // The fourth argument matches the HMAC's digest size in bytes. The third is 12 for every
        // -96 name and otherwise equals the fourth, so hmac-sha1-96 passes 12 and 20 while
        // hmac-sha1 passes 20 and 20. The flag is true for every -etm name.
        this.macFactories = Arrays.asList(new MacFactory("hmac-sha1", "HmacSHA1", 20, 20, false), new MacFactory("hmac-sha1-etm@openssh.com", "HmacSHA1", 20, 20, true), new MacFactory("hmac-sha1-96", "HmacSHA1", 12, 20, false), new MacFactory("hmac-sha1-96@openssh.com", "HmacSHA1", 12, 20, true), new MacFactory("hmac-md5", "HmacMD5", 16, 16, false), new MacFactory("hmac-md5-etm@openssh.com", "HmacMD5", 16, 16, true), new MacFactory("hmac-md5-96", "HmacMD5", 12, 16, false), new MacFactory("hmac-md5-96-etm@openssh.com", "HmacMD5", 12, 16, true), new MacFactory("hmac-sha2-256", "HmacSHA256", 32, 32, false), new MacFactory("hmac-sha2-256-etm@openssh.com", "HmacSHA256", 32, 32, true), new MacFactory("hmac-sha2-512", "HmacSHA512", 64, 64, false), new MacFactory("hmac-sha2-512-etm@openssh.com", "HmacSHA512", 64, 64, true), new MacFactory("hmac-ripemd160", "HMACRIPEMD160", 20, 20, false), new MacFactory("hmac-ripemd160-etm@openssh.com", "HMACRIPEMD160", 20, 20, true), new MacFactory("hmac-ripemd160-96", "HMACRIPEMD160", 12, 20, false), new MacFactory("hmac-ripemd160@openssh.com", "HMACRIPEMD160", 20, 20, false));
        this.threadingMode = TypedHelper.LAMBDA;
    }
}
