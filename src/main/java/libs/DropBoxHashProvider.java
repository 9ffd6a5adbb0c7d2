package libs;

import java.security.MessageDigest;
import java.security.MessageDigestSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Security provider of the "DropBoxHash" message digest, Dropbox's content hash: the SHA-256 of
 * the SHA-256 digests of each 4 MiB block of the data, one after the other.
 */
public final class DropBoxHashProvider extends Provider {
    public DropBoxHashProvider() {
        super("DropBoxHash", 1.0, "Dropbox content hash");
        put("MessageDigest.DropBoxHash", ContentHash.class.getName());
    }

    public static final class ContentHash extends MessageDigestSpi {
        public static final int BLOCK_SIZE = 4 * 1024 * 1024;
        private final MessageDigest overall;
        private final MessageDigest block;
        private int blockPos;

        public ContentHash() throws NoSuchAlgorithmException {
            this.overall = MessageDigest.getInstance("SHA-256");
            this.block = MessageDigest.getInstance("SHA-256");
        }

        @Override
        protected int engineGetDigestLength() {
            return 32;
        }

        @Override
        protected void engineUpdate(byte input) {
            engineUpdate(new byte[]{input}, 0, 1);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            while (len > 0) {
                if (this.blockPos == BLOCK_SIZE) {
                    this.overall.update(this.block.digest());
                    this.blockPos = 0;
                }
                int n = Math.min(len, BLOCK_SIZE - this.blockPos);
                this.block.update(input, offset, n);
                this.blockPos += n;
                offset += n;
                len -= n;
            }
        }

        @Override
        protected byte[] engineDigest() {
            if (this.blockPos > 0) {
                this.overall.update(this.block.digest());
                this.blockPos = 0;
            }
            return this.overall.digest();
        }

        @Override
        protected void engineReset() {
            this.overall.reset();
            this.block.reset();
            this.blockPos = 0;
        }
    }
}
