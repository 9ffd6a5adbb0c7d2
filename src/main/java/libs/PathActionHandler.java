/*
 * Declares the callbacks a path handler implements: renames, selections, a capability check and
 * named actions.
 */
package libs;

import java.lang.String;

public interface PathActionHandler {
    void onPathRenamed(String oldPath, String newPath);

    void onPathSelected(Asn1ObjectIdentifier app, BaseKeyFactory converter);

    boolean canHandle(String path);

    void handleAction(String action, Asn1ObjectIdentifier app, String path);
}
