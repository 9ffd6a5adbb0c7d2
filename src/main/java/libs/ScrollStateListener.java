/*
 * Passes its connection and tree-connect handle unchanged to ConnectionBase, adding nothing else.
 */
package libs;

public final class ScrollStateListener extends ConnectionBase {

    public ScrollStateListener(SessionKey2 connection, TreeConnectHandle treeConnectHandle) {
        super(connection, treeConnectHandle);
    }

}
