/*
 * Reads a PGP public key packet body from the stream, consuming the key material as OpenPGP
 * multiprecision integers. Each integer is read as a two-byte big-endian bit count followed by its
 * bytes, then re-encoded into a fresh buffer in the same form. Algorithm ids 1 and 2 read one
 * integer, 16 and 20 read two, 18 is passed to ChildHelper, and any other id raises an IO error.
 */
package libs;

import java.math.BigInteger;

public final class PgpPublicKeyPacket extends BaseNode {
   public PgpPublicKeyPacket(ObjectStream in) {
      // the header bytes before the algorithm id are skipped
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      in.read();
      int algorithm = in.read();
      if (algorithm != 1 && algorithm != 2) {
         if (algorithm != 16 && algorithm != 20) {
            if (algorithm != 18) {
               ErrorThrower.throwIoMessage("unknown PGP public key algorithm encountered");
               throw null;
            } else {
               new ChildHelper(in);
            }
         } else {
            // Bit count rounded up to whole bytes, e.g. 1023 bits gives (1023 + 7) / 8 = 128
            // bytes.
            int length = ((in.read() << 8 | in.read()) + 7) / 8;
            byte[] data = new byte[length];
            in.readFully(data, 0, length);
            // Signum 1 makes the bytes an unsigned magnitude, so a set top bit is not taken as
            // negative.
            BigInteger value = new BigInteger(1, data);
            GrowableByteStream buffer = new GrowableByteStream();
            DelegatingOutputStream out = new DelegatingOutputStream(buffer, (byte)0);
            int bitLength = value.bitLength();
            out.write(bitLength >> 8);
            out.write(bitLength);
            byte[] bytes = value.toByteArray();
            // toByteArray adds a leading zero byte when the top bit is set, e.g. 0x80 becomes
            // [0x00, 0x80]; skipping it writes just 0x80 after the count 0x00 0x08.
            if (bytes[0] == 0) {
               out.write(bytes, 1, bytes.length - 1);
            } else {
               out.write(bytes, 0, bytes.length);
            }

            out.close();
            buffer.toByteArray();
            // The second integer follows straight after the first, in the same count-then-bytes
            // form.
            int length2 = ((in.read() << 8 | in.read()) + 7) / 8;
            byte[] data2 = new byte[length2];
            in.readFully(data2, 0, length2);
            BigInteger value2 = new BigInteger(1, data2);
            GrowableByteStream buffer2 = new GrowableByteStream();
            DelegatingOutputStream out2 = new DelegatingOutputStream(buffer2, (byte)0);
            int bitLength2 = value2.bitLength();
            out2.write(bitLength2 >> 8);
            out2.write(bitLength2);
            byte[] bytes2 = value2.toByteArray();
            if (bytes2[0] == 0) {
               out2.write(bytes2, 1, bytes2.length - 1);
            } else {
               out2.write(bytes2, 0, bytes2.length);
            }

            out2.close();
            buffer2.toByteArray();
         }
      } else {
         // A zero length gives the value zero, whose single zero byte is skipped, leaving only the
         // count 0x00 0x00.
         int length = ((in.read() << 8 | in.read()) + 7) / 8;
         byte[] data = new byte[length];
         in.readFully(data, 0, length);
         BigInteger value = new BigInteger(1, data);
         GrowableByteStream buffer = new GrowableByteStream();
         DelegatingOutputStream out = new DelegatingOutputStream(buffer, (byte)0);
         int bitLength = value.bitLength();
         out.write(bitLength >> 8);
         out.write(bitLength);
         byte[] bytes = value.toByteArray();
         if (bytes[0] == 0) {
            out.write(bytes, 1, bytes.length - 1);
         } else {
            out.write(bytes, 0, bytes.length);
         }

         out.close();
         buffer.toByteArray();
      }

   }
}
