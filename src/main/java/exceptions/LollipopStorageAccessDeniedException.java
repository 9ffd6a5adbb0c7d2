package exceptions;

/** Writing to removable storage needs the volume's document-tree permission, which is missing. */
public class LollipopStorageAccessDeniedException extends RuntimeException {
	public LollipopStorageAccessDeniedException() {
	}
}
