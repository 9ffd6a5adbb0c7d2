/*
 * Callback handling one sshj message, writing its output into a ByteBuf.
 */
package libs;

import net.schmizz.sshj.common.Message;

public interface NodeVisitor {
    void handle(Message node, ByteBuf output) throws CodedIOException;
}
