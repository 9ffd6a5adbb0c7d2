/*
 * Holds the list of SMB2 encryption cipher suites and moves it to and from packets. Both
 * constructors give the base class the same capability type; readBody fills cipherList from a
 * packet and writeBody emits it in list order.
 */
package libs;

import java.util.ArrayList;

public final class EncryptionCapabilities extends CapabilityBase {
   public final ArrayList cipherList;

   public EncryptionCapabilities(ArrayList cipherList) {
      super(SmbCapabilityType.SMB2_ENCRYPTION_CAPABILITIES);
      this.cipherList = cipherList;
   }

   public EncryptionCapabilities() {
      super(SmbCapabilityType.SMB2_ENCRYPTION_CAPABILITIES);
      this.cipherList = new ArrayList();
   }

   @Override
   public final void readBody(PacketWriter packet) {
      // The wire form is a 16-bit count followed by that many 16-bit cipher IDs. Read entries are
      // appended, so any items already in a list passed to the constructor stay in front.
      int count = packet.reader.readUInt16(packet);

      for (int i = 0; i < count; ++i) {
         this.cipherList.add((AeadCipherSuite) ColorMath.toEnum(packet.reader.readUInt16(packet), AeadCipherSuite.class, null));
      }
   }

   @Override
   public final int writeBody(PacketWriter packet) {
      ArrayList cipherList = this.cipherList;
      if (!cipherList.isEmpty()) {
         packet.writeUInt16(cipherList.size());
         int size = cipherList.size();
         for (int i = 0; i < size; ++i) {
            packet.writeUInt16((int) (long) ((AeadCipherSuite) cipherList.get(i)).value);
         }
         // Returns the body length in bytes, which is the count field plus two bytes per cipher:
         // two ciphers give 2 * 2 + 2 = 6.
         return cipherList.size() * 2 + 2;
      }

      ErrorThrower.throwIllegalState("Cannot serialize an empty or null cipherList");
      return 0;
   }
}
