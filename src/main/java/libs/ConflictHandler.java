package libs;

/**
 * Asks about name conflicts one at a time: pending is the conflict the dialog shows; the dialog
 * clears it once answered.
 */
public final class ConflictHandler {
	public ConflictRequest pending;
}
