package libs;

/**
 * A file operation that asks the user about a name conflict. The answer of FileExistsDialog (code
 * 0 cancel, 1 resume, 2 overwrite, 3 overwrite if not equal, 4 skip, 5 keep both, 6 new name, and
 * whether to remember it) is stored for the entry and the waiting worker is woken.
 */
public class FileOperation {
	/** The entry the conflict was about, with the answer last given for it. */
	public FileEntry7 lastEntry;
	public Object[] lastAnswer;

	public static void onConflictResolved(FileOperation operation, FileEntry7 entry, OperationContext context, Object[] answer) {
		if (operation != null) {
			synchronized (operation) {
				operation.lastEntry = entry;
				operation.lastAnswer = answer;
			}
		}
		if (context != null) {
			synchronized (context) {
				context.answer = answer;
				context.notifyAll();
			}
		}
	}
}
