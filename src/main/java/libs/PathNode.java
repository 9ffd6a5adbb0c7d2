/*
 * Builds and parses one record for operation number 15, read from and written to a DataStream.
 * Pointed-to data goes through the stream's deferred part. write sends the path with a
 * two-backslash prefix, flagA, the children container and flagB. read takes flagA, the children
 * when their referent is nonzero, flagB and count from a reply. getEntries wraps each item in the
 * container as a SnapshotCopy.
 */
package libs;

public final class PathNode extends BaseRecord {
    public final java.lang.String path;
    public int count;
    public final ImageCrypto children;
    public int flagA;
    public int flagB;

    public PathNode(java.lang.String path) {
        this.flagA = 1;
        this.flagB = 0;
        this.packetType = 0;
        this.flags = 3;
        // Prefixes two backslashes, so "server" becomes \\server.
        this.path = StringUtils.concat("\\\\", path);
        this.children = new EntryContainer();
    }

    public final FileEntry2[] getEntries() {
        // Relies on children being the EntryContainer created in the constructor, and returns
        // exactly count entries.
        EntryContainer container = (EntryContainer)this.children;
        SnapshotCopy[] snapshotCopies = new SnapshotCopy[container.count];

        for(int i = 0; i < container.count; ++i) {
            snapshotCopies[i] = new SnapshotCopy(container.items[i]);
        }

        return snapshotCopies;
    }

    @Override
    public final void read(DataStream DataStream) throws DcerpcFaultException {
        this.flagA = DataStream.readInt();
        DataStream.readInt();
        // Children are parsed only when the referent word is nonzero. From then on, every later
        // field is read from the deferred stream.
        if (DataStream.readInt() != 0) {
            DataStream = DataStream.deferred;
            this.children.accept(DataStream);
        }

        DataStream.readInt();
        this.flagB = DataStream.readInt();
        this.count = DataStream.readInt();
    }

    @Override
    public final void write(DataStream DataStream) {
        java.lang.String pathx = this.path;
        DataStream.writeReference(pathx);
        DataStream.writeString(pathx);
        DataStream.writeInt(this.flagA);
        DataStream.writeInt(this.flagA);
        ImageCrypto container = this.children;
        DataStream.writeReference(container);
        // The container's contents and the fields after it are written to the deferred stream, not
        // the main one.
        DataStream = DataStream.deferred;
        container.handle(DataStream);
        DataStream.writeInt(-1);
        DataStream.writeInt(this.flagB);
    }

    @Override
    public final int getOperationNumber() {
        return 15;
    }
}
