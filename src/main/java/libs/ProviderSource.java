package libs;

/**
 * Resolves an SMB path before or after a create: a resolver may follow a symbolic link or a DFS
 * referral and hands the path to use to the Responder. getDelegate tells which create statuses
 * the resolver accepts.
 */
public interface ProviderSource {
    StringTransform getDelegate();

    java.lang.Object resolveSymlink(ChannelHandle channelHandle, ChunkParser chunkParser, SessionKey2 sessionKey2, Responder responder);

    java.lang.Object visitCreate(ChannelHandle channelHandle, SessionKey2 sessionKey2, Responder responder);
}
