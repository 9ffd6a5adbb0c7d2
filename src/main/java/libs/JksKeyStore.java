package libs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A key store in the Java "JKS" file format, which Android's providers do not read: private keys
 * (with their certificate chains, each key sealed with its password by the JKS key protector) and
 * trusted certificates, followed by a SHA-1 check over the store password.
 */
public final class JksKeyStore extends KeyStore {
    public JksKeyStore() {
        super(new Spi(), null, "JKS");
        try {
            load(null, null);
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static final class Entry {
        Date date;
        byte[] sealedKey;
        Certificate[] chain;
        Certificate cert;
    }

    private static final class Spi extends KeyStoreSpi {
        private static final int MAGIC = 0xFEEDFEED;
        /** The key protector's algorithm: 1.3.6.1.4.1.42.2.17.1.1. */
        private static final byte[] PROTECTOR_OID = {0x06, 0x0A, 0x2B, 0x06, 0x01, 0x04, 0x01, 0x2A, 0x02, 0x11, 0x01, 0x01};

        private final Map<String, Entry> entries = Collections.synchronizedMap(new LinkedHashMap<String, Entry>());

        private static String key(String alias) {
            return alias.toLowerCase(Locale.ENGLISH);
        }

        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            Entry e = entries.get(key(alias));
            if (e == null || e.sealedKey == null) {
                return null;
            }
            byte[] plain = unseal(readOctets(e.sealedKey), password);
            for (String algorithm : new String[]{"RSA", "EC", "DSA"}) {
                try {
                    return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(plain));
                } catch (Exception ignored) {
                    // try the next algorithm
                }
            }
            throw new UnrecoverableKeyException("Unsupported key algorithm");
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry e = entries.get(key(alias));
            return e == null || e.chain == null ? null : e.chain.clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry e = entries.get(key(alias));
            if (e == null) {
                return null;
            }
            return e.cert != null ? e.cert : (e.chain != null && e.chain.length > 0 ? e.chain[0] : null);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = entries.get(key(alias));
            return e == null ? null : new Date(e.date.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof PrivateKey) || password == null) {
                throw new KeyStoreException("JKS holds private keys with a password only");
            }
            try {
                engineSetKeyEntry(alias, sealedInfo(seal(key.getEncoded(), password)), chain);
            } catch (NoSuchAlgorithmException ex) {
                throw new KeyStoreException(ex);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            Entry e = new Entry();
            e.date = new Date();
            e.sealedKey = key.clone();
            e.chain = chain == null ? new Certificate[0] : chain.clone();
            entries.put(key(alias), e);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            Entry old = entries.get(key(alias));
            if (old != null && old.sealedKey != null) {
                throw new KeyStoreException("Alias holds a key: " + alias);
            }
            Entry e = new Entry();
            e.date = new Date();
            e.cert = cert;
            entries.put(key(alias), e);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(key(alias));
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new java.util.ArrayList<String>(entries.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(key(alias));
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            Entry e = entries.get(key(alias));
            return e != null && e.sealedKey != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            Entry e = entries.get(key(alias));
            return e != null && e.cert != null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            synchronized (entries) {
                for (Map.Entry<String, Entry> e : entries.entrySet()) {
                    if (cert.equals(engineGetCertificate(e.getKey()))) {
                        return e.getKey();
                    }
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            MessageDigest md = integrityDigest(password);
            DataOutputStream out = new DataOutputStream(new DigestOutputStream(stream, md));
            out.writeInt(MAGIC);
            out.writeInt(2);
            synchronized (entries) {
                out.writeInt(entries.size());
                for (Map.Entry<String, Entry> me : entries.entrySet()) {
                    Entry e = me.getValue();
                    out.writeInt(e.sealedKey != null ? 1 : 2);
                    out.writeUTF(me.getKey());
                    out.writeLong(e.date.getTime());
                    if (e.sealedKey != null) {
                        out.writeInt(e.sealedKey.length);
                        out.write(e.sealedKey);
                        out.writeInt(e.chain.length);
                        for (Certificate c : e.chain) {
                            writeCert(out, c);
                        }
                    } else {
                        writeCert(out, e.cert);
                    }
                }
            }
            out.flush();
            stream.write(md.digest());
            stream.flush();
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
            entries.clear();
            if (stream == null) {
                return;
            }
            MessageDigest md = password != null ? integrityDigest(password) : null;
            DataInputStream in = new DataInputStream(md != null ? new DigestInputStream(stream, md) : stream);
            if (in.readInt() != MAGIC) {
                throw new IOException("Not a JKS key store");
            }
            int version = in.readInt();
            if (version != 1 && version != 2) {
                throw new IOException("Unsupported JKS version " + version);
            }
            int count = in.readInt();
            Map<String, CertificateFactory> factories = new java.util.HashMap<String, CertificateFactory>();
            for (int i = 0; i < count; i++) {
                int tag = in.readInt();
                String alias = in.readUTF();
                Entry e = new Entry();
                e.date = new Date(in.readLong());
                if (tag == 1) {
                    e.sealedKey = new byte[in.readInt()];
                    in.readFully(e.sealedKey);
                    e.chain = new Certificate[in.readInt()];
                    for (int c = 0; c < e.chain.length; c++) {
                        e.chain[c] = readCert(in, version, factories);
                    }
                } else if (tag == 2) {
                    e.cert = readCert(in, version, factories);
                } else {
                    throw new IOException("Unknown JKS entry " + tag);
                }
                entries.put(key(alias), e);
            }
            if (md != null) {
                byte[] computed = md.digest();
                byte[] stored = new byte[computed.length];
                new DataInputStream(stream).readFully(stored);
                if (!MessageDigest.isEqual(computed, stored)) {
                    throw new IOException("Keystore was tampered with, or password was incorrect");
                }
            }
        }

        private static Certificate readCert(DataInputStream in, int version, Map<String, CertificateFactory> factories)
                throws IOException, CertificateException {
            String type = version == 2 ? in.readUTF() : "X.509";
            byte[] der = new byte[in.readInt()];
            in.readFully(der);
            CertificateFactory factory = factories.get(type);
            if (factory == null) {
                factory = CertificateFactory.getInstance(type);
                factories.put(type, factory);
            }
            return factory.generateCertificate(new ByteArrayInputStream(der));
        }

        private static void writeCert(DataOutputStream out, Certificate cert) throws IOException, CertificateException {
            byte[] der = cert.getEncoded();
            out.writeUTF(cert.getType());
            out.writeInt(der.length);
            out.write(der);
        }

        /** SHA-1 started with the password (2 bytes a char) and "Mighty Aphrodite". */
        private static MessageDigest integrityDigest(char[] password) throws NoSuchAlgorithmException {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(passwordBytes(password));
            md.update("Mighty Aphrodite".getBytes(Charsets2.UTF_8));
            return md;
        }

        private static byte[] passwordBytes(char[] password) {
            byte[] bytes = new byte[password.length * 2];
            for (int i = 0; i < password.length; i++) {
                bytes[2 * i] = (byte) (password[i] >> 8);
                bytes[2 * i + 1] = (byte) password[i];
            }
            return bytes;
        }

        /** The key protector: 20 salt bytes, the key XORed with a SHA-1 key stream, a SHA-1 check. */
        private static byte[] seal(byte[] plain, char[] password) throws NoSuchAlgorithmException {
            byte[] pw = passwordBytes(password);
            byte[] salt = new byte[20];
            new SecureRandom().nextBytes(salt);
            byte[] out = new byte[20 + plain.length + 20];
            System.arraycopy(salt, 0, out, 0, 20);
            xorStream(pw, salt, plain, out, 20);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(pw);
            md.update(plain);
            System.arraycopy(md.digest(), 0, out, 20 + plain.length, 20);
            return out;
        }

        private static byte[] unseal(byte[] sealed, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            if (password == null || sealed.length < 40) {
                throw new UnrecoverableKeyException("Cannot recover key");
            }
            byte[] pw = passwordBytes(password);
            byte[] salt = java.util.Arrays.copyOf(sealed, 20);
            byte[] encrypted = java.util.Arrays.copyOfRange(sealed, 20, sealed.length - 20);
            byte[] plain = new byte[encrypted.length];
            xorStream(pw, salt, encrypted, plain, 0);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(pw);
            md.update(plain);
            if (!MessageDigest.isEqual(md.digest(), java.util.Arrays.copyOfRange(sealed, sealed.length - 20, sealed.length))) {
                throw new UnrecoverableKeyException("Cannot recover key");
            }
            return plain;
        }

        private static void xorStream(byte[] pw, byte[] salt, byte[] in, byte[] out, int outOff) throws NoSuchAlgorithmException {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = salt;
            for (int done = 0; done < in.length; done += 20) {
                md.update(pw);
                md.update(digest);
                digest = md.digest();
                for (int i = 0; i < 20 && done + i < in.length; i++) {
                    out[outOff + done + i] = (byte) (in[done + i] ^ digest[i]);
                }
            }
        }

        /** EncryptedPrivateKeyInfo: SEQUENCE { SEQUENCE { protector OID, NULL }, OCTET STRING }. */
        private static byte[] sealedInfo(byte[] sealed) {
            ByteArrayOutputStream alg = new ByteArrayOutputStream();
            alg.write(PROTECTOR_OID, 0, PROTECTOR_OID.length);
            alg.write(0x05);
            alg.write(0x00);
            byte[] algSeq = der(0x30, alg.toByteArray());
            byte[] octets = der(0x04, sealed);
            byte[] body = new byte[algSeq.length + octets.length];
            System.arraycopy(algSeq, 0, body, 0, algSeq.length);
            System.arraycopy(octets, 0, body, algSeq.length, octets.length);
            return der(0x30, body);
        }

        private static byte[] der(int tag, byte[] content) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Pkcs12PbeParameters.writeTag(out, tag, content);
            return out.toByteArray();
        }

        /** The OCTET STRING of an EncryptedPrivateKeyInfo. */
        private static byte[] readOctets(byte[] info) throws UnrecoverableKeyException {
            int[] pos = {0};
            readHeader(info, pos, 0x30);
            int algLen = readHeader(info, pos, 0x30);
            pos[0] += algLen;
            int len = readHeader(info, pos, 0x04);
            return java.util.Arrays.copyOfRange(info, pos[0], pos[0] + len);
        }

        private static int readHeader(byte[] data, int[] pos, int tag) throws UnrecoverableKeyException {
            if (pos[0] + 2 > data.length || (data[pos[0]] & 0xFF) != tag) {
                throw new UnrecoverableKeyException("Malformed key entry");
            }
            pos[0]++;
            int len = data[pos[0]++] & 0xFF;
            if (len >= 0x80) {
                int bytes = len & 0x7F;
                len = 0;
                for (int i = 0; i < bytes; i++) {
                    len = (len << 8) | (data[pos[0]++] & 0xFF);
                }
            }
            if (pos[0] + len > data.length) {
                throw new UnrecoverableKeyException("Malformed key entry");
            }
            return len;
        }
    }
}
