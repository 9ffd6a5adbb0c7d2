package libs;

import java.nio.channels.SelectionKey;

/**
 * A buffered NIO channel registered with a selector (the SSH stream channel StreamChannel that
 * StreamWriteTask writes from, a class this build lacks, is one): key is its registration,
 * isWritable() tells whether output is waiting, getName() labels it in the log. ChannelTask
 * refreshes its selector interest from these.
 */
public abstract class ChannelWrapper {
    public SelectionKey key;

    public abstract boolean isWritable();

    public abstract String getName();
}
