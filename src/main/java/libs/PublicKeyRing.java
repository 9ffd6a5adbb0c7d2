/*
 * Reads a key ring from a packet stream: a leading key packet of tag 6 or 14, its trust, signature
 * and user ID packets, then each following tag-14 packet with its own trust and signature packets.
 * Every key becomes a TaggedHolder in keys, and iteration gives a read-only view of that list.
 */
package libs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class PublicKeyRing extends AbstractKeyAgreement implements Iterable {
    public final ArrayList<TaggedHolder> keys = new ArrayList<>();

    public PublicKeyRing(InputStream inputStream, CastHelper castHelper) {
        // An ObjectStream is used as is, so its read position is shared with the caller; any other
        // stream gets wrapped.
        ObjectStream input = (inputStream instanceof ObjectStream)
            ? ((ObjectStream) inputStream)
            : new ObjectStream(inputStream);

        int tag = input.nextPacketTag();
        if (!(tag == 6 || tag == 14)) {
            ErrorThrower.throwIoMessage(StringUtils.appendHex(tag, new StringBuilder("public key ring doesn't start with public key tag: tag 0x")));
            // Reached only if the helper returns, so construction still ends here.
            throw null;
        }

        PubKeyPacket pk = (PubKeyPacket) input.readPacket();
        ArrayList<Object> lst = new ArrayList<>();
        skipTrustPacket(input);
        skipSignature(input);
        readUserIds(input, lst, new ArrayList<>(), new ArrayList<>());

        try {
            keys.add(new TaggedHolder(pk, castHelper, 0));
            // Stops at the first tag other than 14, leaving that packet unread.
            while (input.nextPacketTag() == 14) {
                PubKeyPacket pk2 = (PubKeyPacket) input.readPacket();
                skipTrustPacket(input);
                skipSignature(input);
                keys.add(new TaggedHolder(pk2, castHelper));
            }
        } catch (PgpException e) {
            // PgpException from building holders is rethrown through the IO helper with a prefix.
            Diagnostics.throwIoWithValue(e, "processing exception: ");
            throw null;
        }
    }

    @Override
    public final Iterator iterator() {
        return Collections.unmodifiableList(keys).iterator();
    }
}
