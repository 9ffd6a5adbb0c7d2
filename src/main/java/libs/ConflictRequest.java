package libs;

/** One name conflict shown in FileExistsDialog: the operation, the entry and the waiting state. */
public final class ConflictRequest {
	public final FileOperation operation;
	public final FileEntry7 entry;
	public final OperationContext context;

	public ConflictRequest(FileOperation operation, FileEntry7 entry, OperationContext context) {
		this.operation = operation;
		this.entry = entry;
		this.context = context;
	}
}
