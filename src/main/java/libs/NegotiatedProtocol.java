package libs;

/**
 * What one SMB2 negotiation settled: the dialect, the largest transact (ioctl and query input),
 * read and write the server takes, and whether a request may be charged more than one credit.
 */
public final class NegotiatedProtocol {
	public final Dialect dialect;
	public final int inputSize;
	public final int pageSize;
	public final int writeSize;
	public final boolean multiCredit;

	public NegotiatedProtocol(Dialect dialect, int maxTransactSize, int maxReadSize, int maxWriteSize, boolean multiCredit) {
		this.dialect = dialect;
		this.inputSize = maxTransactSize;
		this.pageSize = maxReadSize;
		this.writeSize = maxWriteSize;
		this.multiCredit = multiCredit;
	}
}
