package libs;

import java.util.UUID;

public final class ItemSession extends BaseSession {
	public final SmbServerConnection owner;
	public final Dialect connection;

	public ItemSession(SmbServerConnection owner, UUID username, java.lang.String sessionId, int number, ServerConfig config, Dialect connection) {
		super(username, sessionId, number, config);
		this.owner = owner;
		this.connection = connection;
	}
	
	public final AeadCipherSuite getCipherSuite() {
		return this.owner.cipherSuite;
	}
	
	/**
	 * Builds a new NegotiatedProtocol on every call from the owner's transact, read and write size limits
	 * and whether the dialect supports multi-credit.
	 */
	public final NegotiatedProtocol getInfo() {
		return new NegotiatedProtocol(this.connection, this.owner.config.maxTransactSize, this.owner.config.maxReadSize, this.owner.config.maxWriteSize, this.connection.supportsMultiCredit());
	}
}
