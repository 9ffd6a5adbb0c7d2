/*
 * Implements HostKeyVerifier by accepting any key for any host and port; reset keeps no state.
 */
package libs;

import java.security.PublicKey;
import java.util.Collections;

public final class AcceptAllVerifier implements HostKeyVerifier {
   public final void reset() {
      java.util.List list = Collections.EMPTY_LIST;
   }

   public final boolean verify(java.lang.String host, int port, PublicKey key) {
      return true;
   }
}
