/*
 * Holds one host-key line made of an optional marker type, a host pattern list, a key algorithm, a
 * public key and a comment. It answers whether the entry applies to a host and whether it verifies
 * that host's key. Keys are compared by the text that encodeKey produces, not by object identity.
 * getLine writes the fields back in the same order as one space-separated line.
 */
package libs;

import java.io.IOException;
import java.security.PublicKey;

public final class PublicKeyEntry implements TagVerifier {
   public final java.lang.String comment;
   public final java.lang.String hostNames;
   public final NameFilter hostMatcher;
   public final int keyType;
   public final VerifyContext keyAlgorithm;
   public final PublicKey publicKey;

   public PublicKeyEntry(int keyType, java.lang.String hostNames, VerifyContext keyAlgorithm, PublicKey publicKey, java.lang.String comment) throws CodedIOException {
      this.keyType = keyType;
      this.hostNames = hostNames;
      this.keyAlgorithm = keyAlgorithm;
      this.publicKey = publicKey;
      this.comment = comment;
      // The host matcher is built once from the raw host string and is shared by appliesTo and
      // matchesHost.
      this.hostMatcher = PathMatcherFactory.createMatcher(hostNames);
   }

   public static java.lang.String encodeKey(PublicKey key) {
      ByteSink sink = new ByteSink();
      VerifyContext.fromKey(key).writeKey(key, sink);
      byte[] data = sink.data;
      int position = sink.position;
      // Only the bytes starting at position, available in number, are encoded. An IOException
      // yields null.
      int available = sink.available();

      java.lang.String encoded;
      try {
         encoded = IoUtils.encodeToString(position, available, data);
      } catch (IOException e) {
         encoded = null;
      }

      return encoded;
   }

   @Override
   public final boolean appliesTo(VerifyContext algorithm, java.lang.String host) {
      // Type 1 entries also apply to any algorithm whose name ends in the OpenSSH certificate
      // suffix. In every case the host must match as well.
      boolean matches = this.keyAlgorithm == algorithm || this.keyType == 1 && algorithm.name.endsWith("-cert-v01@openssh.com");
      if(matches) {
         matches = this.hostMatcher.accept(host);
      }

      return matches;
   }

   @Override
   public final boolean matchesHost(java.lang.String host) {
      return this.hostMatcher.accept(host);
   }

   @Override
   public final boolean verifyKey(PublicKey key) throws TypedStringHolder {
      PublicKey ownKey = this.publicKey;
      int type = this.keyType;
      boolean matches;
      // For a type 1 entry given a certificate, the certificate's embedded key must use this
      // entry's algorithm and encode the same as the stored key.
      if(type == 1 && key instanceof Certificate2) {
         Certificate2 certificate = (Certificate2)key;
         PublicKey certifiedKey = certificate.key;
         matches = this.keyAlgorithm == VerifyContext.fromKey(certifiedKey) && encodeKey(certifiedKey).equals(encodeKey(ownKey));
      } else if(encodeKey(key).equals(encodeKey(ownKey)) && type != 2) {
         matches = true;
      } else {
         matches = false;
      }

      return matches;
   }

   @Override
   public final java.lang.String getLine() {
      StringBuilder builder = new StringBuilder();
      int type = this.keyType;
      // Type 0 writes no marker, so the line starts with the host names.
      if(type != 0) {
         builder.append(StringUtils.keyTypeMarker(type));
         builder.append(" ");
      }

      builder.append(this.hostNames);
      builder.append(" ");
      builder.append(this.keyAlgorithm.name);
      builder.append(" ");
      builder.append(encodeKey(this.publicKey));
      java.lang.String comment = this.comment;
      // The comment is appended only when it is non-null and non-empty, so no trailing space is
      // written.
      if(comment != null && !comment.isEmpty()) {
         builder.append(" ");
         builder.append(comment);
      }

      return builder.toString();
   }
}
