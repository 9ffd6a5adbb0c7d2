/*
 * Declares two no-argument callbacks, prepare and release, returning nothing.
 */
package libs;

public interface ControlCallback {
	void prepare();
	
	void release();
}
