package libs;

/**
 * The state of one file operation that stopped at a name conflict: the worker waits in
 * awaitAnswer until FileOperation.onConflictResolved hands it the user's answer from
 * FileExistsDialog ({code, remember}).
 */
public final class OperationContext {
	public Object[] answer;

	/** Blocks until an answer arrives, then returns it. */
	public final synchronized Object[] awaitAnswer() throws InterruptedException {
		while (answer == null) {
			wait();
		}
		return answer;
	}
}
