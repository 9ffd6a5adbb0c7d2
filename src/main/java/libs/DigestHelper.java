package libs;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests of streams, as lowercase hex (B2 takes its X-Bz-Content-Sha1 headers so). */
public final class DigestHelper {
    private DigestHelper() {
    }

    /** Reads in to its end in bufferSize chunks and closes it. */
    public static String computeHash(InputStream in, int bufferSize, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[bufferSize];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return ByteOrder2.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            throw SmbPipeReader.sneakyThrow(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
