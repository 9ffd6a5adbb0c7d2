/*
 * Contract for checking a packet against a session key and wrapping a chunk parser with that key.
 */
package libs;

import javax.crypto.SecretKey;

public interface KeyedTransform {

    boolean verify(Smb2Packet packet, SecretKey sessionKey);

    ChunkParser wrap(ChunkParser backing, SecretKey sessionKey);
}
