/*
 * Enumerates two chunked digest kinds, one for SHA-256 and one for SHA-512.
 */
package libs;

public enum ChunkedDigestType {
    CHUNKED_SHA256,
    CHUNKED_SHA512;

    ChunkedDigestType() {
    }
}
