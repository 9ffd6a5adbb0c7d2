package libs;

/**
 * Sees the rows of an SMB share listing one at a time; accepting a row ends the listing with it.
 */
public interface ShareVisitor {
    boolean accept(Object[] row);
}
