/*
 * Mutable holder for one java.io.File, null until a caller assigns it.
 */
package libs;

public final class FileHolder {
	
	public java.io.File file;
	
}
