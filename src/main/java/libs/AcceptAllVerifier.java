package libs;

import java.security.PublicKey;
import java.util.Collections;

public final class AcceptAllVerifier implements CertificateVerifier {
   public final void prepare() {
      java.util.List list = Collections.EMPTY_LIST;
   }

   public final boolean verify(java.lang.String host, int port, PublicKey key) {
      return true;
   }
}
