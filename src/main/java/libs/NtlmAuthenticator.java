package libs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers NTLM challenges with NTLMv2: the first 401 gets a negotiate message, the server's
 * challenge gets the authenticate message, both on the same kept-alive connection. The user's
 * name (token) may carry a domain as "DOMAIN\\user"; the password is the secret.
 */
public final class NtlmAuthenticator implements SchemeAuthenticator {
    private static final int FLAGS = 0xA0088207;

    public final Credentials credentials;

    public NtlmAuthenticator(Credentials credentials) {
        this.credentials = credentials;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (credentials == null) {
            return null;
        }
        boolean proxy = response.code == 407;
        String challenge = null;
        for (String value : response.headers.values(proxy ? "Proxy-Authenticate" : "WWW-Authenticate")) {
            if (value.regionMatches(true, 0, "NTLM", 0, 4)) {
                challenge = value.substring(4).trim();
                break;
            }
        }
        if (challenge == null) {
            return null;
        }
        String headerName = proxy ? "Proxy-Authorization" : "Authorization";
        String sent = response.request.header(headerName);
        byte[] answer;
        if (challenge.isEmpty()) {
            if (sent != null && sent.startsWith("NTLM")) {
                // the server refused the last authenticate message
                return null;
            }
            answer = negotiateMessage();
        } else {
            try {
                answer = authenticateMessage(ThreadUtils.decodeToBytes(2, challenge));
            } catch (RuntimeException e) {
                return null;
            }
        }
        UsbStorageHelper builder = new UsbStorageHelper(response.request);
        ((HttpHeaders) builder.cache).set(headerName, "NTLM " + ThreadUtils.base64(2, answer));
        return builder.createBuilder();
    }

    private static byte[] negotiateMessage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(out, 1);
        writeInt(out, FLAGS);
        for (int i = 0; i < 16; i++) {
            // empty domain and workstation fields
            out.write(0);
        }
        return out.toByteArray();
    }

    private byte[] authenticateMessage(byte[] challenge) {
        if (challenge.length < 32 || readInt(challenge, 8) != 2) {
            throw new IllegalArgumentException("not an NTLM challenge");
        }
        byte[] serverChallenge = new byte[8];
        System.arraycopy(challenge, 24, serverChallenge, 0, 8);
        byte[] targetInfo = new byte[0];
        if (challenge.length >= 48) {
            int length = readShort(challenge, 40);
            int offset = readInt(challenge, 44);
            if (offset + length <= challenge.length) {
                targetInfo = new byte[length];
                System.arraycopy(challenge, offset, targetInfo, 0, length);
            }
        }
        String user = credentials.token != null ? credentials.token : "";
        String domain = "";
        int slash = user.indexOf('\\');
        if (slash != -1) {
            domain = user.substring(0, slash);
            user = user.substring(slash + 1);
        }
        String password = credentials.secret != null ? credentials.secret : "";
        byte[] ntHash = new Md4Digest().digest(password.getBytes(StandardCharsets.UTF_16LE));
        byte[] ntlmv2Hash = hmacMd5(ntHash, (user.toUpperCase(Locale.ROOT) + domain).getBytes(StandardCharsets.UTF_16LE));
        byte[] clientChallenge = new byte[8];
        new SecureRandom().nextBytes(clientChallenge);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        writeInt(blob, 0x00000101);
        writeInt(blob, 0);
        long time = (System.currentTimeMillis() + 11644473600000L) * 10000L;
        writeInt(blob, (int) time);
        writeInt(blob, (int) (time >>> 32));
        blob.write(clientChallenge, 0, 8);
        writeInt(blob, 0);
        blob.write(targetInfo, 0, targetInfo.length);
        writeInt(blob, 0);
        byte[] blobBytes = blob.toByteArray();
        byte[] ntProof = hmacMd5(ntlmv2Hash, concat(serverChallenge, blobBytes));
        byte[] ntResponse = concat(ntProof, blobBytes);
        byte[] lmResponse = concat(hmacMd5(ntlmv2Hash, concat(serverChallenge, clientChallenge)), clientChallenge);
        byte[] domainBytes = domain.getBytes(StandardCharsets.UTF_16LE);
        byte[] userBytes = user.getBytes(StandardCharsets.UTF_16LE);
        byte[] hostBytes = "ANDROID".getBytes(StandardCharsets.UTF_16LE);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 64;
        out.write("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeInt(out, 3);
        offset = writeField(out, lmResponse.length, offset);
        offset = writeField(out, ntResponse.length, offset);
        offset = writeField(out, domainBytes.length, offset);
        offset = writeField(out, userBytes.length, offset);
        offset = writeField(out, hostBytes.length, offset);
        writeField(out, 0, offset);
        writeInt(out, FLAGS);
        for (byte[] part : new byte[][]{lmResponse, ntResponse, domainBytes, userBytes, hostBytes}) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static int writeField(ByteArrayOutputStream out, int length, int offset) {
        out.write(length & 0xff);
        out.write((length >> 8) & 0xff);
        out.write(length & 0xff);
        out.write((length >> 8) & 0xff);
        writeInt(out, offset);
        return offset + length;
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >>> 24) & 0xff);
    }

    private static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    private static int readInt(byte[] data, int offset) {
        return readShort(data, offset) | readShort(data, offset + 2) << 16;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    private static byte[] hmacMd5(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
