package libs;

/**
 * Receives each visited node together with the buffer to write into.
 */
public interface NodeVisitor {
    void visit(VisitedNode node, ByteBuf output) throws CodedIOException;
}
