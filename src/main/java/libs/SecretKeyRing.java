/*
 * Parses a secret key ring from a packet stream. The first packet must have tag 5 or 7. After the
 * primary key, it skips tag-61 packets, trust, signature and user-id packets, then reads following
 * subkeys while the next tag is 7 or 14. Tag 7 packets add entries to secretKeys, and tag 14
 * packets add wrapped SubkeyPackets to subKeys. Iteration covers only secretKeys.
 */
package libs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class SecretKeyRing extends AbstractKeyAgreement implements Iterable {

  public final ArrayList secretKeys;
  public final ArrayList subKeys;

  public SecretKeyRing(InputStream inputStream, CastHelper castHelper) {
    this.secretKeys = new ArrayList();
    this.subKeys = new ArrayList();
    ObjectStream objectStream;
    // An existing ObjectStream is reused as is, keeping its position.
    if (inputStream instanceof ObjectStream) {
      objectStream = (ObjectStream) inputStream;
    } else {
      objectStream = new ObjectStream(inputStream);
    }
    int tag = objectStream.readTag();
    if (tag != 5 && tag != 7) {
      ErrorThrower.throwIoMessage(StringUtils.appendTag(tag, new StringBuilder("secret key ring doesn't start with secret key tag: tag 0x")));
      throw null;
    }
    SecretKeyPacket secretKeyPacket = (SecretKeyPacket) objectStream.readPacket();
    // readTag is called several times before one readPacket, which relies on it not consuming the
    // tag.
    while (objectStream.readTag() == 61) {
      objectStream.readPacket();
    }
    AbstractKeyAgreement.skipTrustPacket(objectStream);
    AbstractKeyAgreement.skipSignature(objectStream);
    AbstractKeyAgreement.readUserIds(objectStream, new ArrayList(), new ArrayList(), new ArrayList());
    PubKeyPacket body = secretKeyPacket.body;
    new TaggedHolder(body, castHelper, 0);
    this.secretKeys.add(new DualModeCodec((byte) 2));
    // Any tag other than 7 or 14 ends parsing, leaving the stream at that packet.
    while (objectStream.readTag() == 7 || objectStream.readTag() == 14) {
      if (objectStream.readTag() == 7) {
        SecretKeyPacket secretKeyPacket2 = (SecretSubkeyPacket) objectStream.readPacket();
        while (objectStream.readTag() == 61) {
          objectStream.readPacket();
        }
        AbstractKeyAgreement.skipTrustPacket(objectStream);
        AbstractKeyAgreement.skipSignature(objectStream);
        PubKeyPacket body2 = secretKeyPacket2.body;
        new TaggedHolder(body2, castHelper);
        this.secretKeys.add(new DualModeCodec((byte) 2));
      } else {
        SubkeyPacket subkeyPacket = (SubkeyPacket) objectStream.readPacket();
        AbstractKeyAgreement.skipTrustPacket(objectStream);
        AbstractKeyAgreement.skipSignature(objectStream);
        this.subKeys.add(new TaggedHolder(subkeyPacket, castHelper));
      }
    }
  }

  @Override
  public final Iterator iterator() {
    // The list is wrapped read-only, so callers cannot change it through the iterator.
    return Collections.unmodifiableList(this.secretKeys).iterator();
  }
}
