package libs;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The SFTP server the service runs: its engine and the connection settings its clients share.
 * Its RSA host key is made once and kept in the app's files (PKCS#8), so clients see the same
 * key after a restart; it signs as rsa-sha2-512, rsa-sha2-256 and ssh-rsa.
 */
public final class SmbSession {
    public final ServerCore server = new ServerCore();
    public ConnectionContext context;

    /** The settings for connections accepted through the engine's interfaces. */
    public synchronized ConnectionContext getContext(NetInfo netInfo) {
        if (context == null) {
            context = new ConnectionContext(server.owner, RsaKeyFactory.getInstance());
            KeyPair2 hostKey = loadHostKey();
            context.addHostKey("rsa-sha2-512", signingAs(hostKey, "rsa-sha2-512"));
            context.addHostKey("rsa-sha2-256", signingAs(hostKey, "rsa-sha2-256"));
            context.addHostKey("ssh-rsa", hostKey);
        }
        return context;
    }

    public void start(java.lang.String address, int port) throws java.io.IOException {
        getContext(server.netInfo);
        server.addInterface(this, address, port);
    }

    private static KeyPair2 loadHostKey() {
        File file = new File(AppUtils4.appContext.getFilesDir(), "sftp_host_key");
        try {
            if (file.isFile()) {
                RSAPrivateCrtKey key = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(file.toPath())));
                KeyPair2 pair = new KeyPair2();
                pair.left = new RsaSigner(key);
                pair.right = RsaKeyFactory.getInstance().createPublicKey(key.getModulus(), key.getPublicExponent());
                return pair;
            }
        } catch (Exception e) {
            LimbOps.log(4, "Unreadable SFTP host key, making a new one", e);
        }
        KeyPair2 pair = RsaKeyFactory.getInstance().generateKeyPair(2048);
        try {
            Files.write(file.toPath(), pair.left.getPrivateKey().getEncoded());
        } catch (Exception e) {
            LimbOps.log(4, "Could not keep the SFTP host key", e);
        }
        return pair;
    }

    /** The same RSA key, signing with the named SSH RSA signature algorithm. */
    private static KeyPair2 signingAs(KeyPair2 key, java.lang.String algorithm) {
        DecryptingKey signer = key.left;
        KeyPair2 pair = new KeyPair2();
        pair.right = key.right;
        pair.left = new DecryptingKey() {
            @Override
            public byte[] signWith(java.lang.String name, byte[] data) throws java.io.IOException {
                return signer.signWith(name, data);
            }

            @Override
            public java.lang.String getAlgorithm() {
                return algorithm;
            }

            @Override
            public PrivateKey getPrivateKey() {
                return signer.getPrivateKey();
            }

            @Override
            public byte[] sign(byte[] data) throws java.io.IOException {
                return signer.signWith(algorithm, data);
            }
        };
        return pair;
    }
}
