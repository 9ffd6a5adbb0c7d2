/*
 * Checks whether a forwarding target is permitted. Flag bit 0 must be set. An empty allowed list
 * then permits any target; otherwise an entry must equal "address:port" or "address:*".
 */
package libs;

import java.lang.String;
import java.util.ArrayList;

public class ForwardingPermissions extends FlagHolder {

  public final ArrayList allowedEntries = new ArrayList();

  public final int initialWindowSize = 65536;
  public final int maxWindowSize = 327680;
  public final int maxPacketSize = 32768;

  public final boolean containsEntry(final int port, final String address) {
    if (!hasFlag(1 << 0)) {
      return false;
    }
    // For example, entries ["db:5432"] allow only port 5432 on db, while "db:*" allows every port.
    var matched = allowedEntries.size() == 0;
    if (!matched) {
      final var key1 = address + ":" + port;
      final var key2 = StringBuilders.concat(address, ":*");
      final var it = allowedEntries.iterator();
      while (it.hasNext() && !matched) {
        final String entry = (String) it.next();
        matched = entry.equals(key1) || entry.equals(key2);
      }
    }
    return matched;
  }
}
