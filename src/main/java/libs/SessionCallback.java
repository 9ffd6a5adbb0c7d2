package libs;

/** Ends an FTP upload on its control connection once the data stream is closed. */
public final class SessionCallback implements VarargsPredicate {
	public final ValueHolder2 session;

	public SessionCallback(ValueHolder2 session) {
		this.session = session;
	}

	@Override
	public boolean test(Object... args) {
		session.dataOutput = null;
		try {
			session.completeTransfer();
			return true;
		} catch (Exception e) {
			AppLogger.errorFormat("FTPClient", "OUT", StringUtils2.traceOf(e));
			return false;
		} finally {
			session.transferring = false;
		}
	}
}
