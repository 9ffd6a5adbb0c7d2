/*
 * Contract for a task that reports whether it is still active and can be cancelled.
 */
package libs;

public abstract interface TaskControl
{
	boolean isActive();

	void cancel();
}
