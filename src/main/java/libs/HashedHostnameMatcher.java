/*
 * Tests whether a plain hostname matches a stored hashed entry laid out as |1|salt|hash. The
 * candidate is HMAC-SHA1'd with the decoded salt as the key, rebuilt into the same layout, and
 * compared with the whole stored string. The salt is decoded on first use and cached.
 */
package libs;

import java.util.Base64;

public final class HashedHostnameMatcher implements NameFilter {
    /**
     * One MAC instance is shared by every call and re-keyed with the salt each time.
     */
    public final MacContext hmac = new MacContext("HmacSHA1", false, 20, 20);
    public final String hashedHost;
    /**
     * Null until the first computeHashedHost call decodes saltBase64, then reused.
     */
    public byte[] saltBytes;
    public final String saltBase64;

    @Override
    public final boolean accept(String string2) {

        try {
            String string3 = this.hashedHost;
            string2 = this.computeHashedHost(string2);
            return string3.equals(string2);
        }
        catch (DecodeException4 decodeException4) {
            PathMatcherFactory.log.warn("Hostname [{}] not matched: salt decoding failed", string2, decodeException4);
            return false;
        }
    }

    public final String computeHashedHost(String string2) throws DecodeException4 {
        byte[] byArray = this.saltBytes;
        byte[] byArray2;
        String string3 = this.saltBase64;
        if (byArray == null) {
            byArray = LibUtils.decodeBytes(string3);
            this.saltBytes = byArray;
        }
        MacContext macContext = this.hmac;
        macContext.initKey(byArray);
        // The marker is always written as 1, so a stored entry with any other marker never
        // matches.
        StringBuilder stringBuilder = new StringBuilder("|1|").append(string3).append("|");
        Base64.Encoder encoder = Base64.getEncoder();
        byArray = string2.getBytes(Charsets2.DEFAULT);
        byArray2 = macContext.mac.doFinal(byArray);
        int n = macContext.outputLength;
        // When outputLength differs from blockSize, only the first outputLength bytes of the MAC
        // are encoded; otherwise the full MAC is used.
        if (n != macContext.blockSize) {
            byArray = new byte[n];
            System.arraycopy(byArray2, 0, byArray, 0, n);
        } else {
            byArray = byArray2;
        }
        return stringBuilder.append(encoder.encodeToString(byArray)).toString();
    }

    public HashedHostnameMatcher(String string2) throws CodedIOException {

        this.hashedHost = string2;
        // For |1|s|h the split gives "", "1", "s" and "h", so exactly four parts are required and
        // index 2 is the salt.
        String[] stringArray = string2.split("\\|");
        if (stringArray.length != 4) {
            throw new CodedIOException("Unrecognized format for hashed hostname");
        }
        this.saltBase64 = stringArray[2];
    }
}
