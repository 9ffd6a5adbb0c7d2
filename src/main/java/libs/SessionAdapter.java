/*
 * ConnectionBase over a session key and tree handle, adding nothing.
 */
package libs;

public final class SessionAdapter extends ConnectionBase {
    public SessionAdapter(SessionKey2 sessionKey, TreeConnectHandle treeHandle) {
        super(sessionKey, treeHandle);
    }
}
