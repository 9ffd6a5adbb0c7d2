package libs;

/**
 * Receives errors and tagged messages.
 */
public interface ReportSink {
	void onError(Throwable t);

	/**
	 * Each log call carries a tag and a path with the message.
	 */
	void logInfo(String tag, String path, String message);

	void logWarning(String tag, String path, String message);
}
