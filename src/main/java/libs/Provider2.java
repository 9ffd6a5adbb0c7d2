/*
 * Single-method source of StreamCipher instances, usable as a lambda target.
 */
package libs;

public interface Provider2 {
	
	StreamCipher get();
	
}
